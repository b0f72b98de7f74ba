package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;

public final class ServiceManager {

    /**
     * Clears the running flag first, so queued clipboard items and later starts see the services
     * as stopped, then tells the window and the bubble to stop and removes the notification.
     */
    public static void stopAllServices(Context context) {
        ServiceStateUtil.setClipboardServiceRunning(context, false);
        context.sendBroadcast(new Intent("com.cyritra.incorporated.superclipboard.STOP_FLOATING_WINDOW_SERVICE")
                .setPackage(context.getPackageName()));
        context.sendBroadcast(new Intent("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE")
                .setPackage(context.getPackageName()));
        NotificationHelper.dismissNotification(context);
    }
}
