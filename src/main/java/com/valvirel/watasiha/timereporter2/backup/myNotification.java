/*
 * Builds one notification, id 100, that a service uses both to enter the foreground and to report
 * progress. The constructor creates the builder, first registering a silent channel on Android O
 * and later, and adds a tap action that opens MainActivity. It then calls startForeground. notify
 * reuses that same builder and id, so each update replaces the earlier text instead of adding
 * another notification.
 */
package com.valvirel.watasiha.timereporter2.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.valvirel.watasiha.timereporter2.MainActivity;
import com.valvirel.watasiha.timereporter2.R;
import com.valvirel.watasiha.timereporter2.Util;

public class myNotification {
    private static final int ONGOING_NOTIFICATION_ID = 100;
    private String TAG = "MyNotification";

    private NotificationCompat.Builder mBuilder;
    private Service service;
    private NotificationManagerCompat mNotificationManager;

    public myNotification(Service service){
        this.service = service;

        mNotificationManager = NotificationManagerCompat.from(service);
        mBuilder = makeBuilder();
        // startForeground needs the built notification, so it must run after makeBuilder.
        startForeGround();
    }

    private void startForeGround(){
        service.startForeground(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }

    private NotificationCompat.Builder getBuilder() {
        // Notification channels exist only from API 26; NotificationCompat ignores the channel id
        // on older versions, so an empty one is passed there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("channelId", "channelName",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // ロック画面で通知を表示する
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // 通知のバイブレーションしないに設定
            channel.setVibrationPattern(null);
            // 通知のサウンドをなしに設定
            channel.setSound(null, null);
            // 通知バッジを表示させる
            channel.setShowBadge(true);
            // Registering a channel id that already exists does not create a duplicate.
            service.getSystemService(NotificationManager.class).createNotificationChannel(channel);

            return new NotificationCompat.Builder(service, "channelId");
        }else{
            return new NotificationCompat.Builder(service, "");
        }
    }

    private NotificationCompat.Builder makeBuilder() {
        NotificationCompat.Builder builder = getBuilder();

        Intent resultIntent = new Intent(service, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK opens MainActivity in a fresh task and clears any
        // activities already in it.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                service,
                0,
                resultIntent,
                Util.getPendingIntentFlag()
        );

        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(service.getString(R.string.app_name));
        // The app name serves as both title and text until the first notify call replaces them.
        builder.setContentText(service.getString(R.string.app_name));
        builder.setContentIntent(resultPendingIntent);

        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // タップしたら消すようにする
        builder.setAutoCancel(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // ロック画面でも表示するようにする
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }

        return builder;
    }

    public void notify(String contentTitle, String contentText) {
        mBuilder.setContentTitle(contentTitle);
        mBuilder.setContentText(contentText);
        // This uses the same id as startForeground, so it updates the foreground notification in
        // place.
        mNotificationManager.notify(ONGOING_NOTIFICATION_ID, mBuilder.build());
    }
}
