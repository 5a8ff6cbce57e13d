/*
 * Runs as a foreground service that shows one ongoing notification opening HomeActivity.
 * onStartCommand posts the notification and enters the foreground only when no active notification
 * with notificationID exists, checked through getActiveNotification. When the system ends the
 * service in onTimeout, it stops itself and starts again through Utils if the controls toggle is
 * still on. START_NOT_STICKY means the system does not recreate it after killing it.
 */
package com.talvelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.talvelor.R;
import com.talvelor.activites.HomeActivity;
import com.talvelor.utils.Constants;
import com.talvelor.utils.Utils;

public class MyService extends Service {


    public static final String CHANNEL_ID = "ForegroundServiceChannel";
    private Context mContext;
    Intent myIntent;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        myIntent = intent;
        return null;
    }

    /**
     * The same id is passed to startForeground and searched for in getActiveNotification.
     */
    int notificationID = 2643;

    @Override
    public void onCreate() {
        mContext = this;
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // getActiveNotifications returns only this app's notifications, so a repeated start while
        // the notification is showing skips building it and calling startForeground again.
        if(getActiveNotification(notificationID)==null) {
            createNotificationChannel();
            Intent notificationIntent = new Intent(this, HomeActivity.class);
            // FLAG_IMMUTABLE gives the PendingIntent the explicit mutability flag that Android 12
            // and later require.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.app_name)+" is running.")
                    .setSmallIcon(R.drawable.info)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
                    .build();

            startForeground(notificationID, notification);
        }
        return START_NOT_STICKY;
    }
    /**
     * Scans this app's active notifications and returns the first with the given id, or null when
     * none matches.
     */
    public Notification getActiveNotification(int msgId) {
        final NotificationManager notifsManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        final StatusBarNotification[] notifs = notifsManager.getActiveNotifications();
        for (StatusBarNotification notif : notifs) {
            if (notif.getId() == msgId) return notif.getNotification();
        }
        return null;
    }
    @Override
    public void onTimeout(int startId) {
        // The system calls onTimeout when the service's foreground time limit runs out; the
        // service stops first and is restarted only if Constants still reports the controls toggle
        // as enabled.
        stopSelf();
        if (Constants.getControlEnabled(mContext))
            Utils.startForegroundService(true,this);
        super.onTimeout(startId);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_NONE makes this channel's notifications effectively hidden; recreating an
            // existing channel with the same id does not change the importance it already has.
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "Foreground Service Channel",
                    NotificationManager.IMPORTANCE_NONE
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }
}
