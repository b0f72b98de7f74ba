/*
 * A broadcast receiver with two behaviors chosen by kind. Kind 0 stops the BubbleService held in
 * target when the intent carries the stop-bubble action. Every other kind forwards every broadcast
 * to target's handleBroadcast, whatever its action.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import events.BroadcastHandler;

public final class StopServiceReceiver extends BroadcastReceiver {

    /**
     * Must match the type of target: 0 needs a BubbleService, anything else a BroadcastHandler, or
     * onReceive throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public StopServiceReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                if ("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE".equals(intent.getAction())) {
                    ((BubbleService) target).stopSelf();
                }
                return;

            default:
                ((BroadcastHandler) target).handleBroadcast();
        }
    }
}
