/*
 * Hosts the settings screen: it applies the saved theme colour, shows a toolbar with an up arrow
 * and places a SettingsFragment in the container. While resumed it listens for preference changes,
 * and a change to theme_color recreates the activity and restarts the app at HomeActivity in a
 * fresh task. applyTheme maps the stored colour name to a style and is shared with HomeActivity.
 */
package com.cyritra.incorporated.superclipboard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before views are inflated, so it must stay ahead of
        // setContentView.
        applyTheme(this); // Apply the selected theme before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().show();
        }

        // After a recreate the FragmentManager restores the fragment itself; adding one again here
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.settings_container, new SettingsFragment());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while the activity is in the foreground, and onPause
        // removes it, so changes made elsewhere while paused never trigger the restart.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("theme_color".equals(key)) {
            // Recreate the activity to apply the new theme immediately
            recreate();
            // After recreate, navigate to home screen
            Intent intent = new Intent(this, HomeActivity.class);
            // Clearing the task drops every activity still drawn with the old theme, so
            // HomeActivity becomes the only screen and picks up the new colour.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    // HomeActivity applies the same theme
    static void applyTheme(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An unset preference reads as "blue", and any unrecognised value also falls through to
        // the blue style.
        String selectedTheme = preferences.getString("theme_color", "blue");

        switch (selectedTheme) {
            case "blue": activity.setTheme(R.style.Theme_SuperClipboard_Blue); break;
            case "red": activity.setTheme(R.style.Theme_SuperClipboard_Red); break;
            case "violet": activity.setTheme(R.style.Theme_SuperClipboard_Violet); break;
            case "green": activity.setTheme(R.style.Theme_SuperClipboard_Green); break;
            case "orange": activity.setTheme(R.style.Theme_SuperClipboard_Orange); break;
            case "pink": activity.setTheme(R.style.Theme_SuperClipboard_Pink); break;
            case "gray": activity.setTheme(R.style.Theme_SuperClipboard_Gray); break;
            default: activity.setTheme(R.style.Theme_SuperClipboard_Blue); break;
        }
    }
}
