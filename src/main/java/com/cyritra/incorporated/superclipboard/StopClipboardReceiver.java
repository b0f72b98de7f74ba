/*
 * Receives the stop broadcast for the clipboard service and calls ServiceManager.stopAllServices
 * with the receiving context. Broadcasts with any other action are ignored.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StopClipboardReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
            if ("com.cyritra.incorporated.superclipboard.ACTION_STOP_CLIPBOARD_SERVICE".equals(intent.getAction())) {
            ServiceManager.stopAllServices(context);
        }
    }
}
