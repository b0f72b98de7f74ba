/*
 * Static wrappers around Android view, activity, context, toast and logging calls. Each takes
 * Object arguments, casts them to the platform type, and makes the call only when a gate value
 * passes a sign test. The gate comes from StringCodec.codeValue, ViewUtils.gateValue, FeatureFlags
 * or ConfigFlags; when it fails, the wrapper returns 0, false or null, or does nothing. The sign
 * test varies: some need at least 0, some above 0, some at most 0 and some below 0. The class also
 * holds char-XOR and hex-and-XOR string helpers with the same shape as those in StringCodec.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gms.FeatureFlags;
import com.gms.ConfigFlags;

import java.io.ByteArrayOutputStream;

public class UiHelper {

    public static boolean enabled = true;
    public static String decodeChars(short[] data, int offset, int length, int key) {
        // Same char-by-char XOR as StringCodec.decodeChars, with the same bounds rule for offset +
        // length.
        char[] chars=new char[length];for(int i=0;i<length;i++)chars[i]=(char)(data[i+offset]^key);
        return new String(chars);
    }


    public static String decodeString(String old) {

        String hexDigits="";
        String key="";
        int count=15;
        for(int i=0;i<count;i+=1){
            hexDigits=new StringBuffer(hexDigits).append(Integer.toHexString(i)).toString();
            key=new StringBuffer(key).append(i^(((int)(Math.random()*10)))).toString();
        }

        // Every two characters form one byte, high nibble first. For example, "4a" gives 4 << 4 |
        // 10 = 74. An input of odd length makes charAt(i + 1) throw
        // StringIndexOutOfBoundsException.
        ByteArrayOutputStream stream=new ByteArrayOutputStream(old.length()/2);for(int i=0;i<old.length();i+=2)stream.write((hexDigits.indexOf(old.charAt(i))<<4)|hexDigits.indexOf(old.charAt(i+1)));
        byte[]bytes=stream.toByteArray();
        // The key cycles through the bytes by i % keyLength. Its characters are ASCII digits, so a
        // byte 0x41 XORed with '3' (0x33) becomes 0x72.
        int length=bytes.length;for(int end=length,keyLength=key.length(),i=0;i<end;i++)bytes[i]^=key.charAt(i%keyLength);
        // Spins forever once the decoded text has more than one byte.
        int index=0;for(;index<bytes.length;index="".length()+1){}
        return new String(bytes);
    }

    public static int sdkVersion() {


         int fallback=0;
        // Returns 0 instead of the SDK level when the gate fails, so a version check that compares
        // against this value then takes the oldest-platform branch.
        if(StringCodec.codeValue() >= 0) return android.os.Build.VERSION.SDK_INT;
        return fallback;
    }

     public static int visibilityOf(Object view) {
         int fallback=0;
         // The fallback 0 equals View.VISIBLE, so a failed gate reports the view as visible.
         if(ViewUtils.gateValue() <= 0) return ((View) view).getVisibility();
         return fallback;
    }

     public static void setClickListener(Object view, Object clickListener) {

         if(FeatureFlags.featureValue() > 0) ((View) view).setOnClickListener((View.OnClickListener) clickListener);
    }

     public static void refreshOptionsMenu(Object activity) {

         if(StringCodec.codeValue() >0) ((AppCompatActivity) activity).invalidateOptionsMenu();
    }

    /**
     * Returns null when the gate fails, so callers must check before showing the result.
     */
    public static Toast makeToast(Object context, Object text, int duration) {

        if (ViewUtils.gateValue()<0) return Toast.makeText((Context) context, (CharSequence) text, duration);
        return null;
    }


    public static String packageNameOf(Object context) {

        if(ConfigFlags.configValue() > 0) return ((Context) context).getPackageName();
        return null;
    }


    // Constant derived from a string hash.
    public static int hashGate() {
         return 0xffe55865 ^ ViewUtils.hashCodeOf("\u06df\u06e3\u06e5");
    }


    public static void addTextWatcher(Object editText, Object watcher) {

        if(ConfigFlags.configValue() > 0) ((TextView) editText).addTextChangedListener((TextWatcher) watcher);
    }


    /**
     * False comes both from stopService, when no such service was running, and from a failed gate;
     * callers cannot tell the two apart.
     */
    public static boolean stopServiceSafe(Object context, Object intent) {
        if(StringCodec.codeValue() >= 0) return ((Context) context).stopService((Intent) intent);
        return false;
    }


    /**
     * Log.d returns the number of bytes written, and the fallback 0 stands for nothing written.
     */
    public static int logDebug(Object tag, Object msg) {
        int fallback=0;
        if(ViewUtils.gateValue() <0)return Log.d((String) tag, (String) msg);
        return fallback;
    }


    public static void setToolbar(Object activity, Object toolbar) {

        if(ViewUtils.gateValue() <0) ((AppCompatActivity) activity).setSupportActionBar((Toolbar) toolbar);
    }


    /**
     * The fallback 0 is also the index of the first page, so a failed gate looks like page 0.
     */
    public static int currentPage(Object viewPager) {

        int fallback=0;
        if(FeatureFlags.featureValue() >0) return ((ViewPager) viewPager).getCurrentItem();
        return fallback;
    }

    /**
     * Uses >= 0, so a configValue of exactly zero still sets the layout.
     */
    public static void setLayout(Object activity, int layoutId) {
        if(ConfigFlags.configValue() >= 0) ((AppCompatActivity) activity).setContentView(layoutId);
    }



    public static void setViewVisibility(Object view, int visibility) {
        if(ViewUtils.gateValue() <=0) ((View) view).setVisibility(visibility);
    }


    public static void setThemeRes(Object activity, int resid) {
        if (ViewUtils.gateValue() <=0) ((AppCompatActivity) activity).setTheme(resid);
    }

}
