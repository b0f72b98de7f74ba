/*
 * Keeps one boolean in the private preferences file "premium_status"; it reads false until it is
 * set. apply writes in the background, but a following isPremiumUser already sees the new value.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;

/**
 * Whether Pro was bought. Only PurchaseProDialogFragment sets it, for a purchased Pro product.
 */
public final class PremiumStatusUtil {
    private static final String PREFS_NAME = "premium_status";
    private static final String KEY_IS_PREMIUM = "is_premium";

    public static boolean isPremiumUser(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_PREMIUM, false);
    }

    public static void setPremiumUser(Context context, boolean isPremium) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_PREMIUM, isPremium).apply();
    }
}
