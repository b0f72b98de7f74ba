/*
 * Builds and removes the floating clipboard's ongoing foreground notification.
 * createNotificationChannel must run before the notification is posted, because both use
 * CHANNEL_ID. Tapping the notification opens HomeActivity, and its Stop action sends an explicit
 * broadcast to StopClipboardReceiver. dismissNotification cancels NOTIFICATION_ID; ServiceManager
 * calls it after sending its stop broadcasts.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

/**
 * The floating window's foreground notification: it opens the home screen, and its Stop action
 * reaches StopClipboardReceiver.
 */
public final class NotificationHelper {
    /**
     * The same id names the channel and the builder's channel, so both must match.
     */
    public static final String CHANNEL_ID = "super_clipboard_service";
    // The id FloatingWindowService passes to startForeground
    public static final int NOTIFICATION_ID = 1;

    public static void createNotificationChannel(Context context) {
        // IMPORTANCE_LOW shows the notification without sound; creating a channel whose id already
        // exists only updates its name.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Floating clipboard", NotificationManager.IMPORTANCE_LOW);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public static Notification createNotification(Context context) {
        // FLAG_IMMUTABLE keeps the intent from being changed by the receiving side; both
        // PendingIntents use request code 0 without clashing, since one is an activity and the
        // other a broadcast.
        PendingIntent openIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, HomeActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Intent stop = new Intent(context, StopClipboardReceiver.class)
                .setAction("com.cyritra.incorporated.superclipboard.ACTION_STOP_CLIPBOARD_SERVICE");
        PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, stop, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_content_copy)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Recording copied text")
                .setContentIntent(openIntent)
                .addAction(0, "Stop", stopIntent)
                .setOngoing(true)
                .build();
    }

    public static void dismissNotification(Context context) {
        context.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
    }
}
