/*
 * Forwards every posted and removed status-bar notification as an in-process local broadcast
 * carrying its key, title, text and a removed flag. The action has the package name appended, so a
 * receiver must register that same string.
 */
package com.talvelor.services;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Hands each posted or removed notification on to the control panel's notification list.
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        sendNotification(sbn, false);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        sendNotification(sbn, true);
    }

    private void sendNotification(StatusBarNotification sbn, boolean removed) {
        Bundle extras = sbn.getNotification().extras;
        Intent intent = new Intent("from_notification_service" + getPackageName())
                .putExtra("key", sbn.getKey())
                .putExtra("title", String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)))
                .putExtra("text", String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)))
                .putExtra("removed", removed);
        // LocalBroadcastManager delivers on the main thread after this call returns, not during
        // it, which is why the tests idle the looper before checking the list.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
