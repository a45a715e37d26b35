/*
 * Wraps an AlarmManager and a single PendingIntent that starts TimerService with a "command"
 * extra, so each subclass only chooses its command and request code. init must run before set or
 * cancel, because both use the manager and the intent that init stores; isManagerNull reports
 * whether that has happened. On API 26 and up the intent starts a foreground service.
 */
package com.valvirel.watasiha.timereporter2.Timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valvirel.watasiha.timereporter2.Util;

public class Alarm {



    private AlarmManager alarmManager;

    private PendingIntent sender;



    /**
     * The request code keeps the two subclasses' PendingIntents apart even though their action and
     * target match: 0 for the interval alarm and 1 for the date alarm, so cancelling one leaves
     * the other pending.
     */
    void init(Context context, String command, int requestCode){

        Intent intent = new Intent(context, TimerService.class);
        intent.putExtra("command", command);  //notify what is the reason of these service operation.
        intent.setAction("com.valvirel.watasiha.timereporter2.receive.alarm");



        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O) {
            sender = PendingIntent.getForegroundService(context, requestCode
                , intent, Util.getPendingIntentFlag());

        }else {
            sender = PendingIntent.getService(context, requestCode
                , intent, Util.getPendingIntentFlag());
        }



        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }



    void onDestroy(){

        cancel();
    }



    void set(long triggerAtMillis){

        // Uses the most exact call the API level offers: setAlarmClock from 23, setExact on 19 to
        // 22, plain set below 19.
        if(Build.VERSION.SDK_INT >= 23)
            alarmManager.setAlarmClock(
                    new AlarmManager.AlarmClockInfo(triggerAtMillis, null)
                    , sender);

        else if(Build.VERSION.SDK_INT >= 19)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);

        else alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);

    }

    void cancel(){

        alarmManager.cancel(sender);
    }



    boolean isManagerNull(){

        return alarmManager == null;
    }
}
