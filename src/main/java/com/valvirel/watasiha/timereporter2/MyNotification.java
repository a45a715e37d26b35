/*
 * Drives the notifications of TimerService. One ongoing notification, carrying a stop action,
 * keeps the service in the foreground and shows the next going-off time, while a second,
 * cancelable one shows the time that was next before it. onNextTimeChanged is the entry point:
 * each call rewrites the ongoing notification in place and remembers its arguments for the
 * following call. Tapping either notification opens MainActivity through a back stack built once
 * in the constructor.
 */
package com.valvirel.watasiha.timereporter2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.valvirel.watasiha.timereporter2.Timer.TimerService;

public class MyNotification {

    /**
     * Fixed ids make each notify replace the earlier notification of the same kind instead of
     * stacking.
     */
    private static final int ONGOING_NOTIFICATION_ID = 1;
    private static final int CANCELABLE_NOTIFICATION_ID = 2;
    private TimerService service;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    private TaskStackBuilder stackBuilder;
    public final String OPERATION = "operation";
    public final String STOP = "stop";
    private String previousGoingOffTime;
    private String previousReporterString;

    /**
     * On Android O and later, a channel with no sound or vibration is registered before building,
     * since the builder there takes a channel id.
     */
    private NotificationCompat.Builder getBuilder(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel channel = new NotificationChannel("channelId", "channelName", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setVibrationPattern(null);
            channel.setSound(null,null);
            channel.setShowBadge(true);

            NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

            return new NotificationCompat.Builder(service, "channelId");
        }
        else
        {
            return new NotificationCompat.Builder(service);
        }
    }

    public MyNotification(final TimerService service) {
        this.service = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // The back stack must exist before makeBuilder, which takes its content intent from it,
        // and the stop action must be added before startForeground so the first posted
        // notification carries it.
        stackBuilder = TaskStackBuilder.create(service);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(new Intent(service, MainActivity.class));

        mBuilder = makeBuilder();
        addOperationButton(STOP, R.drawable.ic_stop_black_24dp, 0);

        startForeGround();
    }

    private NotificationCompat.Builder makeBuilder(){

        NotificationCompat.Builder builder = getBuilder();

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setAutoCancel(true);

        PendingIntent intent = stackBuilder.getPendingIntent(0, Util.getPendingIntentFlag());
        builder.setContentIntent(intent);

        return builder;
    }

    private void setTitleAndText(String title, String text){
        // A null title or text leaves the builder's previous value in place.
        if(title != null)
            mBuilder.setContentTitle(title);
        if(text != null) {
            mBuilder.setContentText(text);
            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }
    }

    private void update(){
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    public void onDateChanged(String time, String string){
    }

    /**
     * The previous notice shows the arguments of the last call, so the first call shows none.
     */
    public void onNextTimeChanged(String goingOffTime, String reporterString){
        showNextNotifyingTime(goingOffTime, reporterString);
        showPreviousIfNotNull();

        previousGoingOffTime = goingOffTime;
        previousReporterString = reporterString;
    }

    private void showPreviousIfNotNull(){
        if (previousGoingOffTime != null && previousReporterString != null) {
            String title = service.getString(R.string.previous) + " " + previousGoingOffTime;
            notifyCancelable(title, previousReporterString);
        }
    }

    private void showNextNotifyingTime(String time, String string){

        String title = time;
        // With an empty reporter string the time alone is the title, without the next prefix.
        if(!string.isEmpty()){
            title = service.getString(R.string.next) + " " + time;
        }
        setTitleAndText(title, string);
        update();
    }

    private void addOperationButton(String operation, int iconId, int requestCode) {

        // Tapping the action starts TimerService with the extra operation set to the operation
        // name, which also serves as the button label.
        Intent intent = new Intent(service, TimerService.class);
        intent.putExtra(OPERATION, operation);

        PendingIntent pending = PendingIntent.getService(service, requestCode, intent, Util.getPendingIntentFlag());

        mBuilder.addAction(iconId, operation, pending);
    }

    private void startForeGround(){
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    public void notifyCancelable(String title, String detail) {

        // A fresh builder keeps the stop action and the ongoing title off this notice.
        NotificationCompat.Builder builder = makeBuilder();
        builder.setContentTitle(title);
        builder.setContentText(detail);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(detail));

        mNotificationManager.notify(CANCELABLE_NOTIFICATION_ID, builder.build());
    }
}
