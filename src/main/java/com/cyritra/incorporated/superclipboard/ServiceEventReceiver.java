/*
 * A broadcast receiver whose behavior is fixed by kind at construction. Kind 0 writes a debug log
 * line when an intent with the new-clipboard-item action carries a non-empty content extra. Every
 * other kind logs entry and exit messages.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ServiceEventReceiver extends BroadcastReceiver {

    /**
     * Chosen once in the constructor; 0 selects the clipboard-item branch and any other value the
     * default branch.
     */
    public final int kind;

    public ServiceEventReceiver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0: {
                if ("com.cyritra.incorporated.superclipboardfloating.NEW_CLIPBOARD_ITEM".equals(intent.getAction())) {
                    String content = intent.getStringExtra("content");
                    // A missing extra gives null, so the null check must come before isEmpty. Both
                    // null and an empty string log nothing.
                    if (content != null && !content.isEmpty()) {
                        Log.d("BubbleService", "Received new clipboard item");
                    }
                }
                return;
            }

            default: {
                Log.d("ClipboardAccessibilityService", "mStopServiceReceiver onReceive - ENTRY");
                "com.cyritra.incorporated.superclipboard.STOP_ACCESSIBILITY_SERVICE".equals(intent.getAction());
                Log.d("ClipboardAccessibilityService", "mStopServiceReceiver onReceive - EXIT");
            }
        }
    }
}
