/*
 * Long-running service that owns the Reporter, which schedules and plays time announcements, and a
 * DateChangedAlarm that fires after each local midnight. Both alarms come back as start intents
 * carrying a "command" extra, while UI requests carry an "operation" extra of "start" or "stop";
 * processCommand routes them all. Whether the timer runs is saved in preferences as a TimerState,
 * so a system restart reloads today's ranges and resumes only when that state is ON. A bound
 * MainActivity and the notification are told when the next time or the date changes, and a partial
 * wake lock is held from onCreate to onDestroy.
 */
package com.valvirel.watasiha.timereporter2.Timer;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.valvirel.watasiha.timereporter2.MainActivity;
import com.valvirel.watasiha.timereporter2.ModelMain;
import com.valvirel.watasiha.timereporter2.MyNotification;
import com.valvirel.watasiha.timereporter2.R;
import com.valvirel.watasiha.timereporter2.database.myPreferences;
import com.valvirel.watasiha.timereporter2.receivers.MannerModeReceiver;

public class TimerService extends Service {

    public static boolean isAlive = false;
    /**
     * When true, Reporter vibrates on each announcement even if vibration is turned off.
     */
    public static boolean isMannerMode = false;
    private static final String TAG = "TimerService";


    private MannerModeReceiver mannerModeReceiver;

    private Reporter reporter;

    private MyNotification notification;

    private MainActivity mainActivity;

    private DateChangedAlarm dateChangedAlarm;


    private PowerManager.WakeLock wakelock;



    @Override
    public void onCreate() {
        super.onCreate();


        notification = new MyNotification(this);

        // Must come before registerReceivers, because the ringer receiver's listener is the
        // Reporter's TTS.
        reporter = new Reporter(this);

        isAlive = true;

        dateChangedAlarm = new DateChangedAlarm(this);
        // The date alarm is armed on every creation, even while the saved state is OFF.
        dateChangedAlarm.setNextTime();

        registerReceivers();

        Log.e(TAG, "onCreate");



        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "com.valvirel.watasiha.timereporter:PartialWakelock");

        // Held until onDestroy releases it.
        wakelock.acquire();

    }



    /**
     * Gives in-process clients direct access to this instance, for calls such as setMainActivity.
     */
    public class LocalBinder extends Binder {
        public TimerService getService() {

                return TimerService.this;
            }
    }




    /**
     * Reporter.onStop cancels the announcement alarm, shuts down TTS, releases the sound and saves
     * OFF; then the date alarm is cancelled and the foreground notification removed. onDestroy
     * runs once no client remains bound.
     */
    public void cancelAlarmAndStopService() {

        reporter.onStop();
        dateChangedAlarm.cancel();

        stopForeground(true);

        stopSelf();
    }




    // this method is called many times.
    // it is not called in onCreate().
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e(TAG, "onStartCommand");


        // A null intent means the system restarted this sticky service after killing it. The
        // ranges are reloaded first because restarting computes the next time from them.
        if (intent == null) {

            ModelMain.getInstance().loadTodaysRanges(this);

            restartIfTimerStateIsOn();

            Log.e("timerService", "intent == null");

            return START_STICKY;
        }

        processCommand(intent);

        return START_STICKY;
    }



    private void processCommand(Intent intent){


        // "operation" is checked before "command", so an intent that carries both is handled as an
        // operation; unrecognised values do nothing.
        if ("stop".equals(intent.getStringExtra("operation"))) {


            cancelAlarmAndStopService();



            if(mainActivity != null)
                mainActivity.finish();
        }


        else
            if ("start".equals(intent.getStringExtra("operation"))) {


                // Saves ON and schedules the next announcement, then re-arms the date alarm as
                // well.
                reporter.start();
                dateChangedAlarm.setNextTime();
                Log.e("timerService", "start");
            }


        else
            if(IntervalAlarm.COMMAND.equals(intent.getStringExtra("command"))){


                // Sent by IntervalAlarm: reschedules first, then announces the current time.
                reporter.onReceiveAlarm();
                Log.e("timerService", "receiveAlarm");
            }


        else
            if(DateChangedAlarm.COMMAND.equals(intent.getStringExtra("command"))){

                // Ranges are re-enabled and, when the state is ON, the next time computed; the date
                // alarm is re-armed, then today's ranges are reloaded. restartIfTimerStateIsOn
                // recalculates from the reloaded ranges when the state is ON.
                reporter.onDateChanged();

                dateChangedAlarm.setNextTime();

                ModelMain.getInstance().loadTodaysRanges(this);

                restartIfTimerStateIsOn();


                // Runs last, so the activity is told only after the new day's ranges and alarms
                // are in place.
                notifyDateChanged();

                Log.e("timerService", "dateChanged");
            }
    }





    @Override
    public void onDestroy() {

        super.onDestroy();

        unregisterReceivers();

        isAlive = false;

        // Releases the Reporter's sound player.
        reporter.onDestroy();

        Log.e(TAG, "onDestroy");

        wakelock.release();
    }



    // restarts the timer when the saved state is ON
    public void restartIfTimerStateIsOn(){

        if(new myPreferences().readTimerState(this) == TimerState.ON){

            reporter.start();

            dateChangedAlarm.setNextTime();
        }
    }




    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {

        Log.e(TAG, "onBind");
        return mBinder;
    }



    @Override
    public boolean onUnbind(Intent intent) {

        Log.e(TAG, "onUnbind");
        // Returning true makes the system call onRebind when a client binds again later.
        return true;
    }


    @Override
    public void onRebind(Intent intent) {

        Log.e(TAG, "onRebind");
    }




    public String getNextNotifyingTime(){


        // −1 is stored when no next time was found, and then a message is shown instead of a time.
        if(reporter.getNextNotifyingTimeMs() == -1){

            return getString(R.string.no_alarms_enabled_or_allocated);
        }


        long nextNotifyingTimeMs = reporter.getNextNotifyingTimeMs();


        // 0 within the next 24 hours shows time only and 1 adds "tomorrow". Since only weekdays are
        // compared, a time a week ahead also gives 0 and shows its date.
        int difference = Time.getDowDifferenceFromTodays(nextNotifyingTimeMs);


        // Example: at 10:00, a next time of 18:00 the same day has difference 0 and is under 24 h
        // ahead, so it shows "18:00". A next time of 07:00 the following day has difference 1, so
        // it shows "07:00" followed by the tomorrow text.
        if(difference == 0 && nextNotifyingTimeMs < Time.add24Hours(System.currentTimeMillis())){

            return Time.getJoinedTimeWithoutDate(Time.getTime(nextNotifyingTimeMs));
        }


        else if(difference == 1) {

            return
                Time.getJoinedTimeWithoutDate(Time.getTime(nextNotifyingTimeMs))
                + "  "
                + getString(R.string.tomorrow);
        }

        else {

            return Time.format(this, nextNotifyingTimeMs);
        }
    }





    private void registerReceivers(){

        mannerModeReceiver = new MannerModeReceiver();
        // The TTS is told about ringer mode changes through this listener.
        mannerModeReceiver.setListener(reporter.getTTS());

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(mannerModeReceiver, intentFilter);
    }

    private void unregisterReceivers(){

        // The listener is cleared before unregistering, so the receiver holds no TTS reference
        // afterwards.
        mannerModeReceiver.clearListener();
        unregisterReceiver(mannerModeReceiver);
    }



    // called by Reporter when the next notifying time is set.
    void notifyingTimeChanged(){

        // it is called while activity is active.
        if(mainActivity != null)
        mainActivity.onNextTimeChanged();


        // notify changes to an user by noti.
        notification.onNextTimeChanged(getNextNotifyingTime(), getReporterString());
    }



    void notifyDateChanged() {
        if(mainActivity != null)
        mainActivity.onDateChanged();
    }


    /**
     * The ranges text shown in the notification beside the next time.
     */
    public String getReporterString() {

        return reporter.getRangesString();
    }




    /**
     * Activity callbacks run only while this field is non-null; the reference is kept until it is
     * replaced.
     */
    public void setMainActivity(MainActivity mainActivity){

        this.mainActivity = mainActivity;
    }


    public void setAudioStream(int audioStream) {

        // The null check guards against calls made before onCreate has created the Reporter.
        if(reporter!= null)
            reporter.setAudioStream(audioStream);
    }




    public void enableAudioFocus(boolean enable) {

        reporter.enableAudioFocus(enable);
    }


}
