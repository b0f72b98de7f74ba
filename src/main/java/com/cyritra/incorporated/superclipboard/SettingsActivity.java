package com.cyritra.incorporated.superclipboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyTheme(); // Apply the selected theme before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().r(true);
            getSupportActionBar().t();
        }

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            BackStackRecord fragmentTransaction = new BackStackRecord(fragmentManager);
            fragmentTransaction.g(new SettingsFragment(), R.id.settings_container);
            fragmentTransaction.j(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("theme_color".equals(key)) {
            // Recreate the activity to apply the new theme immediately
            recreate();
            // After recreate, navigate to home screen
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void applyTheme() {
        SharedPreferences preferences = getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
        String selectedTheme = preferences.getString("theme_color", "blue");

        switch (selectedTheme) {
            case "blue": setTheme(R.style.Theme_SuperClipboard_Blue); break;
            case "red": setTheme(R.style.Theme_SuperClipboard_Red); break;
            case "violet": setTheme(R.style.Theme_SuperClipboard_Violet); break;
            case "green": setTheme(R.style.Theme_SuperClipboard_Green); break;
            case "orange": setTheme(R.style.Theme_SuperClipboard_Orange); break;
            case "pink": setTheme(R.style.Theme_SuperClipboard_Pink); break;
            case "gray": setTheme(R.style.Theme_SuperClipboard_Gray); break;
            default: setTheme(R.style.Theme_SuperClipboard_Blue); break;
        }
    }
}
