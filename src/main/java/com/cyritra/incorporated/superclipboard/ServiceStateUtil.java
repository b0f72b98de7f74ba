package com.cyritra.incorporated.superclipboard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class ServiceStateUtil {
    private static final String TAG = "ServiceStateUtil";
    private static final String PREFS_NAME = "SuperClipboardPrefs";
    private static final String CLIPBOARD_SERVICE_RUNNING_KEY = "clipboard_service_running";

    /**
     * Checks if a specific service is running.
     * @param context The application context.
     * @param serviceClass The class of the service to check.
     * @return true if the service is running, false otherwise.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            Log.e(TAG, "ActivityManager is null.");
            return false;
        }
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d(TAG, serviceClass.getSimpleName() + " is running.");
                return true;
            }
        }
        Log.d(TAG, serviceClass.getSimpleName() + " is NOT running.");
        return false;
    }

    /**
     * Sets the running state of the clipboard service in SharedPreferences.
     * @param context The application context.
     * @param isRunning true if the service is running, false otherwise.
     */
    public static void setClipboardServiceRunning(Context context, boolean isRunning) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CLIPBOARD_SERVICE_RUNNING_KEY, isRunning);
        editor.apply(); // Use apply() for asynchronous writing
        Log.d(TAG, "setClipboardServiceRunning: set to " + isRunning);
    }

    /**
     * Checks if the clipboard service is marked as running in SharedPreferences.
     * @param context The application context.
     * @return true if the clipboard service is expected to be running, false otherwise.
     */
    public static boolean isClipboardServiceRunning(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isRunning = prefs.getBoolean(CLIPBOARD_SERVICE_RUNNING_KEY, false);
        Log.d(TAG, "isClipboardServiceRunning: returning " + isRunning);
        return isRunning;
    }
}
