/*
 * Reacts to tab changes in the floating window: the first tab shows the clipboard list and hides
 * the notes list, any other tab does the reverse. Each callback also sets the tab label bold or
 * normal by walking the TabLayout's child views. Styling errors are logged and swallowed, so a
 * layout that differs from the expected structure never stops the list switch.
 */
package com.cyritra.incorporated.superclipboard;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public final class FloatingTabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final FloatingWindowService windowService;

    public FloatingTabSelectedListener(FloatingWindowService windowService) {
        this.windowService = windowService;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        try {
            ((TextView) ((ViewGroup) ((ViewGroup) this.windowService.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1)).setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Only position 0 shows the clipboard list; every other position shows the notes list.
        if (tab.getPosition() == 0) {
            this.windowService.mRecyclerView.setVisibility(View.VISIBLE);
            this.windowService.mNoteRecyclerView.setVisibility(View.GONE);
        } else {
            this.windowService.mRecyclerView.setVisibility(View.GONE);
            this.windowService.mNoteRecyclerView.setVisibility(View.VISIBLE);
        }
        // The visibility switch above runs outside this try, so it still happens when styling
        // fails.
        try {
            ((TextView) ((ViewGroup) ((ViewGroup) this.windowService.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1)).setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        try {
            ((TextView) ((ViewGroup) ((ViewGroup) this.windowService.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1)).setTypeface(null, Typeface.NORMAL);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }
}
