/*
 * Static wrappers like those in UiHelper, covering preferences, pagers, fragments, menus, toasts,
 * packages, services and reflection. Each casts its Object arguments and acts only when a sign
 * test on gateValue, StringCodec.codeValue, FeatureFlags or ConfigFlags passes. gateValue is built
 * on hashCodeOf, the same helper the other classes' gate constants use. The class also holds two
 * identical char-XOR helpers, a hex-and-XOR helper and a reflective class loader.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gms.BaseGmsClient;
import com.gms.FeatureFlags;
import com.gms.ConfigFlags;
import com.google.android.material.button.MaterialButton;

import java.io.ByteArrayOutputStream;

public class ViewUtils {
    public static Class<?> loadClass(String name) throws ClassNotFoundException {
        // Class.forName initializes the class and uses the caller's class loader. An unknown name
        // throws ClassNotFoundException to the caller.
        return Class.forName(name);
    }
    public static boolean flag;

    public static String decodeChars(short[] data, int offset, int length, int key) {
        char[] chars=new char[length];for(int i=0;i<length;i++)chars[i]=(char)(data[i+offset]^key);
        return new String(chars);
    }

    public static String decodeCharsCopy(short[] data, int offset, int length, int key) {
        // Same body as decodeChars, so the two are interchangeable.
        char[] chars=new char[length];for(int i=0;i<length;i++)chars[i]=(char)(data[i+offset]^key);
        return new String(chars);
    }
    public static void registerPrefsListener(Object prefs, Object listener) {
        // SharedPreferences holds change listeners only weakly, so the caller must keep its own
        // reference or the listener can be collected and stop firing.
        if(ConfigFlags.configValue() > 0) ((SharedPreferences) prefs).registerOnSharedPreferenceChangeListener((SharedPreferences.OnSharedPreferenceChangeListener) listener);
    }


    public static void setPagerAdapter(Object viewPager, Object adapter) {
        // Unlike most wrappers here, it needs gateValue strictly below zero.
        if(gateValue() < 0) ((ViewPager) viewPager).setAdapter((PagerAdapter) adapter);
    }

    public static int hashOf(Object o) {
        // Returns 0 when gateValue is positive; otherwise o must be a non-null String. For
        // example, "a" hashes to 97.
        if(gateValue()>0) return 0;
        return ((String) o).hashCode();
    }

    public static void setImageVisibility(Object imageView, int visibility) {
        if(ConfigFlags.configValue() >= 0) ((ImageView) imageView).setVisibility(visibility);
    }

    /**
     * Returns null when featureValue is negative, so callers must check before using the manager.
     */
    public static FragmentManager supportFragmentManager(Object activity) {
        if (FeatureFlags.featureValue() >= 0) {
            return ((FragmentActivity) activity).getSupportFragmentManager();
        }
        return null;
    }
    public static String decodeString(String old) {

        String hexDigits="";
        String key="";
        int count=15;
        for(int i=0;i<count;i+=1){
            hexDigits=new StringBuffer(hexDigits).append(Integer.toHexString(i)).toString();
            key=new StringBuffer(key).append(i^(((int)(Math.random()*10)))).toString();
        }
        // Spins forever: hexDigits always holds 15 characters here.
        while (hexDigits.length()>0){}

        ByteArrayOutputStream stream=new ByteArrayOutputStream(old.length()/2);for(int i=0;i<old.length();i+=2)stream.write((hexDigits.indexOf(old.charAt(i))<<4)|hexDigits.indexOf(old.charAt(i+1)));
        byte[]bytes=stream.toByteArray();
        int length=bytes.length;for(int end=length,keyLength=key.length(),i=0;i<end;i++)bytes[i]^=key.charAt(i%keyLength);
        return new String(bytes);
    }


    public static MenuItem findMenuItem(Object menu, int id) {
        if (ConfigFlags.configValue() >= 0) {
            // findItem also returns null when the menu has no item with that id.
            return ((Menu) menu).findItem(id);
        }
        return null;
    }

    public static String  getPrefString(Object prefs, Object key, Object def) {
        // def comes back when the key is absent, but null comes back when the gate fails, whatever
        // def is.
        if(FeatureFlags.featureValue() >= 0) return ((SharedPreferences) prefs).getString((String) key, (String) def);
        return null;
    }

    public static void showDialog(Object dialog, Object supportFragmentManager, Object tag) {

        // The tag is stored with the dialog's fragment transaction and can be used to find the
        // dialog later through the same FragmentManager.
        if(ConfigFlags.configValue() >= 0) ((DialogFragment) dialog).show((FragmentManager) supportFragmentManager, (String) tag);
    }

    public static String emptyStringOrNull() {
        // Returns "" only for a positive featureValue; zero or below gives null.
        if(FeatureFlags.featureValue() > 0) return "";
        return null;
    }

    public static void showToast(Object toast) {
        if(StringCodec.codeValue() >=0 ) ((Toast) toast).show();
    }

    public static boolean postRunnable(Object view, Object runnable) {
        // False means either that post did not queue the runnable or that codeValue was not
        // positive.
        if(StringCodec.codeValue() > 0) return ((View) view).post((Runnable) runnable);
        return false;
    }

    // Constant derived from a string hash; the wrappers compare it against zero.
    public static int gateValue() {
        return 0xffe545ad ^ hashCodeOf("\u06e4\u06e4\u06e1");
    }


    public static int hashCodeOf(Object o) {
        // o must not be null. String.hashCode is fixed by its specification, so hashing the same
        // literal gives the same value on every run, which keeps the gate constants stable.
        return o.hashCode();
    }


    public static void setButtonIcon(Object button, int iconResId) {
        // The test is inverted: the icon is set when gateValue is zero or below, and nothing
        // happens when it is positive.
        if (gateValue()>0) return;
        ((MaterialButton) button).setIconResource(iconResId);
    }

    public static PackageManager packageManager(Object context) {
        if (ConfigFlags.configValue() >= 0) {
            return ((Context) context).getPackageManager();
        }
        return null;
    }

    public static void revokeAccess(Object client) {
        // Passes client to BaseGmsClient.revoke as a Context, and only when featureValue is
        // positive.
        if(FeatureFlags.featureValue() > 0) BaseGmsClient.revoke((Context) client);
    }

    public static Class classOf(Object o) {
        // Returns null unless codeValue is strictly positive.
        if(StringCodec.codeValue() >0 ) return o.getClass();
        return null;
    }

    public static ComponentName startServiceIfAllowed(Object context, Object intent) {
        // startService gives the started component's name, or null when no such service exists. A
        // failed gate also gives null.
        if(ConfigFlags.configValue() > 0) return ((Context) context).startService((Intent) intent);
        return null;
    }
}
