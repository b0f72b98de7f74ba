/*
 * Shows the minimized bubble as an overlay window from onCreate until onDestroy removes it. A tap
 * starts FloatingWindowService and stops this service, and the long click goes to
 * LongClickHandler. handleLongClick reads the clipboard's first item and broadcasts its trimmed
 * text locally under ACTION_NEW_CLIPBOARD_ITEM. The service registers a receiver for the stop
 * action and another for that local action, and unregisters both when it is destroyed.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

/**
 * The bubble the floating window minimizes to. It sits at its saved place (bubble_x, bubble_y);
 * a tap brings the window back, a long press records the clipboard's current text.
 */
public class BubbleService extends Service {
    public WindowManager mWindowManager;
    public View mBubbleView;
    public WindowManager.LayoutParams mBubbleViewParams;
    public SharedPreferences mSharedPreferences;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set to true by ClipboardReadRunnable just before it performs the bubble's long click.
     */
    public boolean isLongPressed;
    /**
     * Runs on the main looper; onDestroy clears its pending callbacks.
     */
    public final Handler longPressHandler = new Handler(Looper.getMainLooper());

    private final StopServiceReceiver mStopReceiver = new StopServiceReceiver(0, this);
    private final ServiceEventReceiver mNewItemReceiver = new ServiceEventReceiver(0);

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it has no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The screen size in pixels, read once when the service is created.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        mBubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_layout, null);
        // TYPE_APPLICATION_OVERLAY draws over other apps and needs the draw-over-other-apps
        // permission; FLAG_NOT_FOCUSABLE leaves key input to the app beneath.
        mBubbleViewParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner, so a
        // first run places the bubble at 0, 100.
        mBubbleViewParams.gravity = Gravity.TOP | Gravity.LEFT;
        mBubbleViewParams.x = mSharedPreferences.getInt("bubble_x", 0);
        mBubbleViewParams.y = mSharedPreferences.getInt("bubble_y", 100);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mBubbleView, mBubbleViewParams);

        mBubbleView.setOnTouchListener(new BubbleTouchListener(this));
        mBubbleView.setOnClickListener(view -> restoreFloatingWindow());
        mBubbleView.setOnLongClickListener(new LongClickHandler(0, this));

        // The stop action arrives as an ordinary broadcast registered through ReceiverCompat,
        // while the new-item action is local to this process.
        ReceiverCompat.ReceiverRegistrar.registerReceiver(this, mStopReceiver,
                new IntentFilter("com.cyritra.incorporated.superclipboard.STOP_BUBBLE_SERVICE"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mNewItemReceiver,
                new IntentFilter(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM));
    }

    // The window's service is still running; its next start rebuilds the window
    private void restoreFloatingWindow() {
        startService(new Intent(this, FloatingWindowService.class));
        // stopSelf ends this service, and its onDestroy takes the bubble off the screen.
        stopSelf();
    }

    /**
     * Reads the clipboard's current text and hands it to the floating window as a new item.
     */
    public static boolean handleLongClick(BubbleService service, View view) {
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item's text is used; a missing clip, or one with no items, gives
        // null.
        CharSequence text = clip != null && clip.getItemCount() > 0 ? clip.getItemAt(0).getText() : null;
        // Whitespace-only text counts as empty; the method returns true on both this path and the
        // saving path.
        if (text == null || text.toString().trim().isEmpty()) {
            Toast.makeText(service, "Clipboard is empty", Toast.LENGTH_SHORT).show();
            return true;
        }
        Intent intent = new Intent(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM);
        // The text is trimmed before it is both sent and typed, so "  hello " is stored as
        // "hello".
        String content = text.toString().trim();
        intent.putExtra("content", content);
        // 1 = link, 0 = plain text, as the window's clip listener types them
        intent.putExtra("type", new FloatingClipboardItem(content).getType());
        // The local broadcast stays inside this process, and this service's own mNewItemReceiver
        // matches the same action while it is registered.
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        Toast.makeText(service, "Saved from clipboard", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending long-press callbacks so that none runs after the view is gone.
        longPressHandler.removeCallbacksAndMessages(null);
        mWindowManager.removeView(mBubbleView);
        unregisterReceiver(mStopReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNewItemReceiver);
    }
}
