/*
 * Moves an overlay window owned by a service along with the finger, leaving a small slop so that
 * short touches still reach the view's own click handling. On each touch-down it records the
 * window's layout position and the raw screen point. Each move measures the offset from that point
 * and, once dragging, writes start plus offset into the service's shared layout params and pushes
 * them to the WindowManager. The dragging flag is per-gesture state, reset on every touch-down.
 */
package com.cyritra.incorporated.superclipboard;

import android.view.MotionEvent;
import android.view.View;

// Drags the floating window once the pointer has moved more than 10 pixels.
public final class DragTouchListener implements View.OnTouchListener {
    public final FloatingWindowService service;
    /**
     * Captured at ACTION_DOWN. Every later offset is measured from these values rather than from
     * the previous move, so truncation to int never builds up.
     */
    public int startWindowX;
    public int startWindowY;
    public float touchDownRawX;
    public float touchDownRawY;
    public boolean dragging;
    /**
     * Chooses a branch of the switch in onTouch; 0 and every other value run identical steps.
     */
    public final int mode;

    public DragTouchListener(FloatingWindowService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.startWindowX = service.mFloatingViewParams.x;
                        this.startWindowY = service.mFloatingViewParams.y;
                        this.touchDownRawX = event.getRawX();
                        this.touchDownRawY = event.getRawY();
                        this.dragging = false;
                        // Returning false lets the view handle the down itself, so a tap with no
                        // movement still clicks.
                        return false;

                    case MotionEvent.ACTION_UP:
                        if (!this.dragging) {
                            return false;
                        }
                        this.dragging = false;
                        // Consuming the up after a drag keeps the view from treating the gesture
                        // as a click.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Raw coordinates are screen-based, so moving the window under the finger
                        // does not shift them. Example: down at (100, 200) with the window at (50,
                        // 50); a move to (105, 208) gives 5 and 8 and no drag, while a move to
                        // (112, 208) gives 12 > 10, starts the drag and places the window at (62,
                        // 58).
                        int deltaX = (int) (event.getRawX() - this.touchDownRawX);
                        int deltaY = (int) (event.getRawY() - this.touchDownRawY);

                        if (!this.dragging && (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10)) {
                            this.dragging = true;
                        }

                        if (!this.dragging) {
                            return false;
                        }

                        // The service's shared params object is changed in place, and the window
                        // moves only once updateViewLayout applies it.
                        service.mFloatingViewParams.x = this.startWindowX + deltaX;
                        service.mFloatingViewParams.y = this.startWindowY + deltaY;
                        service.mWindowManager.updateViewLayout(service.mFloatingView, service.mFloatingViewParams);
                        return true;
                }
                break;

            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.startWindowX = service.mFloatingViewParams.x;
                        this.startWindowY = service.mFloatingViewParams.y;
                        this.touchDownRawX = event.getRawX();
                        this.touchDownRawY = event.getRawY();
                        this.dragging = false;
                        return false;

                    case MotionEvent.ACTION_UP:
                        if (!this.dragging) {
                            return false;
                        }
                        this.dragging = false;
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) (event.getRawX() - this.touchDownRawX);
                        int deltaY = (int) (event.getRawY() - this.touchDownRawY);

                        if (!this.dragging && (Math.abs(deltaX) > 10 || Math.abs(deltaY) > 10)) {
                            this.dragging = true;
                        }

                        if (!this.dragging) {
                            return false;
                        }

                        service.mFloatingViewParams.x = this.startWindowX + deltaX;
                        service.mFloatingViewParams.y = this.startWindowY + deltaY;
                        service.mWindowManager.updateViewLayout(service.mFloatingView, service.mFloatingViewParams);
                        return true;
                }
                break;
        }
        // Other actions, such as ACTION_CANCEL, are not consumed. dragging then stays as it was
        // until the next touch-down resets it.
        return false;
    }
}
