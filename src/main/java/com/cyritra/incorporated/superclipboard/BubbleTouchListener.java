/*
 * Turns touches on the floating bubble of a BubbleService into a drag, a long press or a tap. On
 * ACTION_DOWN it records the window's start position and the finger's raw position, and posts
 * longPressRunnable to the service's longPressHandler after the system long-press timeout. A move
 * of more than 10 pixels removes that runnable and moves the window, clamped inside the screen and
 * below the status bar. ACTION_UP removes it, saves the position to the service's
 * SharedPreferences as bubble_x and bubble_y, and clicks the view only if the gesture was neither
 * a drag nor a long press; the service's isLongPressed flag is cleared here on each down and only
 * read on up.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import callbacks.ClipboardReadRunnable;

public final class BubbleTouchListener
        implements View.OnTouchListener {

        public final BubbleService service;

        /**
         * Window x and y at ACTION_DOWN; each move adds the total finger displacement to these
         * instead of adding up per-event steps.
         */
        public int initialX, initialY;

        /**
         * Raw screen position of the finger at ACTION_DOWN, the origin for both the distance check
         * and the displacement.
         */
        public float touchStartRawX, touchStartRawY;

        /**
         * Stays true until the next ACTION_DOWN, so moving back near the start keeps dragging and
         * the release does not click.
         */
        public boolean isDragging;

        /**
         * Posted on down and removed on drag or release, so it runs only if the finger stays
         * within 10 pixels for the whole long-press timeout.
         */
        public final ClipboardReadRunnable longPressRunnable = new ClipboardReadRunnable(
                9, this);

        public BubbleTouchListener(BubbleService service) {

                this.service = service;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {

                // getAction() is compared as a whole; any action other than down, move and up,
                // including ACTION_CANCEL, falls through to return false.
                switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN -> {

                                initialX = service.mBubbleViewParams.x;

                                initialY = service.mBubbleViewParams.y;

                                touchStartRawX = event.getRawX();

                                touchStartRawY = event.getRawY();

                                isDragging = false;

                                service.isLongPressed = false;

                                service.longPressHandler.postDelayed(
                                        longPressRunnable,
                                        ViewConfiguration.getLongPressTimeout());

                                // Returning true on down is what keeps this gesture's move and up
                                // events coming to the listener.
                                return true;
                        }

                        case MotionEvent.ACTION_MOVE -> {

                                float deltaX = event.getRawX()
                                        - touchStartRawX;

                                float deltaY = event.getRawY()
                                        - touchStartRawY;

                                // Straight-line distance from the start: a move of 6 by 8 pixels
                                // gives exactly 10, which is not over the threshold, while 8 by 8
                                // gives about 11.3 and starts a drag.
                                double distance = Math.sqrt(
                                        deltaX * deltaX
                                                + deltaY * deltaY);

                                // a move beyond the threshold turns the gesture into a drag
                                if (distance > 10) {

                                        isDragging = true;

                                        service.longPressHandler
                                                .removeCallbacks(
                                                        longPressRunnable);
                                }

                                if (isDragging) {

                                        // The int cast truncates toward zero; e.g. initialX 100
                                        // and deltaX -30.7 give x 70.
                                        service.mBubbleViewParams.x =
                                                initialX + (int) deltaX;

                                        service.mBubbleViewParams.y =
                                                initialY + (int) deltaY;

                                        // x is clamped to 0 through screenWidth minus the bubble
                                        // width, so the bubble stays fully on screen; e.g. a
                                        // 1080-pixel screen with a 150-pixel bubble allows at most
                                        // 930.
                                        if (service.mBubbleViewParams.x < 0) {

                                                service.mBubbleViewParams.x = 0;
                                        }

                                        if (service.mBubbleViewParams.x
                                                > service.screenWidth
                                                - service.mBubbleView.getWidth()) {

                                                service.mBubbleViewParams.x = service.screenWidth
                                                        - service.mBubbleView.getWidth();
                                        }

                                        // Looked up on every dragging move; when the platform
                                        // dimen is not found, getIdentifier returns 0 and the top
                                        // limit stays 0.
                                        int statusBarHeight = 0;

                                        int resourceId = service.getResources()
                                                .getIdentifier(
                                                        "status_bar_height",
                                                        "dimen", "android");

                                        if (resourceId > 0) {

                                                statusBarHeight = service
                                                        .getResources()
                                                        .getDimensionPixelSize(
                                                                resourceId);
                                        }

                                        // keep the bubble below the status bar
                                        if (service.mBubbleViewParams.y
                                                < statusBarHeight) {

                                                service.mBubbleViewParams.y = statusBarHeight;
                                        }

                                        // The bottom clamp runs after the top one, so on a screen
                                        // too short for both limits the bottom limit wins.
                                        if (service.mBubbleViewParams.y
                                                > service.screenHeight
                                                - service.mBubbleView.getHeight()) {

                                                service.mBubbleViewParams.y = service.screenHeight
                                                        - service.mBubbleView.getHeight();
                                        }

                                        service.mWindowManager.updateViewLayout(
                                                service.mBubbleView,
                                                service.mBubbleViewParams);
                                }

                                return true;
                        }

                        case MotionEvent.ACTION_UP -> {

                                service.longPressHandler
                                        .removeCallbacks(longPressRunnable);

                                // The position is saved on every release, taps and long presses
                                // included, where it is simply unchanged; apply() writes without
                                // blocking the touch handling.
                                SharedPreferences.Editor editor
                                        = service.mSharedPreferences.edit();

                                editor.putInt("bubble_x",
                                        service.mBubbleViewParams.x);

                                editor.putInt("bubble_y",
                                        service.mBubbleViewParams.y);

                                editor.apply();

                                // A long press swallows the release, so no click follows it even
                                // when the finger never moved.
                                if (service.isLongPressed) {

                                        return true;
                                }

                                // performClick sends the tap through the view's click listener and
                                // accessibility handling.
                                if (!isDragging) {

                                        service.mBubbleView
                                                .performClick();
                                }

                                return true;
                        }
                }

                return false;
        }
}
