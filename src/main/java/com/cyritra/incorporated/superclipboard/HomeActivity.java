/*
 * Builds the home screen: a ViewPager with the clipboard and notes pages, whose fragments are
 * looked up later by the tag FragmentPagerAdapter gives them, and a search field that filters the
 * clipboard page. The selection bar, the select-all and delete buttons and the back key act on the
 * page that is shown, while the SelectionModeListener callbacks show the bar and its count.
 * Opening the screen also deletes expired clipboard entries on a background thread.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.concurrent.Executors;

/**
 * The launcher: the Clipboard and Notes pages under tabs, search over the clipboard list, the
 * selection bar of either page, the new-note button and the menu.
 */
public class HomeActivity extends AppCompatActivity implements ClipboardFragment.SelectionModeListener {

    /**
     * Package-private, so the static click handlers below can read them.
     */
    ViewPager viewPager;
    EditText searchEditText;
    View clearSearchButton;
    View selectionBar;
    TextView selectionCountText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the views are inflated
        // with it.
        SettingsActivity.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Expired, unlocked clipboard entries go when the home screen opens
        ClipboardDao clipboardDao = AppDatabase.getDatabase(this).clipboardDao();
        // Room refuses queries on the main thread, so the delete runs on its own single-thread
        // executor.
        Executors.newSingleThreadExecutor().execute(() -> clipboardDao.deleteExpiredItems(System.currentTimeMillis()));

        viewPager = findViewById(R.id.viewPager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps the page that is off screen no further along
        // than started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only when no fragment is found under that page's tag;
                // position 0 is the clipboard page, and any other position is the notes page.
                return position == 0 ? new ClipboardFragment() : new NoteFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Clipboard" : "Notes";
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new HomePageChangeListener(this));

        searchEditText = findViewById(R.id.search_edit_text);
        clearSearchButton = findViewById(R.id.clear_search_button);
        selectionBar = findViewById(R.id.selection_bar);
        selectionCountText = findViewById(R.id.selection_count_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ClipboardFragment fragment = clipboardFragment();
                // Until the clipboard page and its adapter exist, typing filters nothing.
                if (fragment != null && fragment.mAdapter != null) {
                    fragment.mAdapter.setCurrentQuery(s.toString());
                    fragment.applyFilter(s.toString());
                }
            }
        });
        // Each button gets a HomeActionClickListener with its own number, from 0 to 3.
        findViewById(R.id.fab).setOnClickListener(new HomeActionClickListener(this, 0));
        clearSearchButton.setOnClickListener(new HomeActionClickListener(this, 1));
        findViewById(R.id.select_all_button).setOnClickListener(new HomeActionClickListener(this, 2));
        findViewById(R.id.delete_selected_button).setOnClickListener(new HomeActionClickListener(this, 3));
    }

    private Fragment page(int position) {
        // FragmentPagerAdapter tags each page android:switcher:<view id>:<position>, and this
        // returns null until that page has been created.
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    private ClipboardFragment clipboardFragment() {
        return (ClipboardFragment) page(0);
    }

    private NoteFragment noteFragment() {
        return (NoteFragment) page(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_floating_window) {
            startFloatingWindow();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Without the draw-over-other-apps permission, the system screen that grants it opens instead
    private void startFloatingWindow() {
        if (!Settings.canDrawOverlays(this)) {
            // The package: URI opens the permission screen for this app; the window is not started
            // here, so the menu item has to be chosen again after the permission is granted.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        // The running flag is saved before the service starts.
        ServiceStateUtil.setClipboardServiceRunning(this, true);
        startService(new Intent(this, FloatingWindowService.class));
    }

    // Back leaves selection mode before it leaves the screen
    @Override
    public void onBackPressed() {
        ClipboardFragment clipboard = clipboardFragment();
        NoteFragment notes = noteFragment();
        // The clipboard page is asked first, and the || means the notes page is not asked once the
        // clipboard page has handled back; a page not yet created is skipped.
        if ((clipboard != null && clipboard.handleBackPressed()) || (notes != null && notes.handleBackPressed())) {
            return;
        }
        super.onBackPressed();
    }

    // Both pages report their selection here; one bar serves the page that is shown
    @Override
    public void onClipboardSelectionModeChanged(boolean isActive) {
        selectionBar.setVisibility(isActive ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClipboardSelectionChanged(int count) {
        // For a count of 3 the bar reads "3 selected".
        selectionCountText.setText(count + " selected");
    }

    public static void onFabClicked(HomeActivity activity, View view) {
        new CreateNoteDialogFragment().show(activity.getSupportFragmentManager(), "CreateNoteDialogFragment");
    }

    public static void onClearSearchClicked(HomeActivity activity, View view) {
        // Emptying the field fires afterTextChanged with "", which clears the clipboard filter.
        activity.searchEditText.setText("");
    }

    public static void onSelectAllClicked(HomeActivity activity, View view) {
        // Page 0 is the clipboard list, and any other page is the notes list.
        if (activity.viewPager.getCurrentItem() == 0) {
            activity.clipboardFragment().selectAllItems();
        } else {
            activity.noteFragment().selectAllItems();
        }
    }

    public static void onDeleteSelectedClicked(HomeActivity activity, View view) {
        if (activity.viewPager.getCurrentItem() == 0) {
            activity.clipboardFragment().deleteSelectedItems();
        } else {
            activity.noteFragment().deleteSelectedItems();
        }
    }

    // The search field filters the clipboard list, so it shows on that page only
    public static void onPageChanged(HomeActivity activity, int position) {
        // Position 1 hides both the search field and its clear button, and position 0 shows them
        // again.
        int visibility = position == 0 ? View.VISIBLE : View.GONE;
        activity.searchEditText.setVisibility(visibility);
        activity.clearSearchButton.setVisibility(visibility);
    }
}
