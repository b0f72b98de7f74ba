/*
 * Switches the floating window between its clipboard list and its notes list when a tab is picked,
 * and bolds the label of the active tab. Tab 0 shows the clipboard RecyclerView, and any other tab
 * shows the notes one. On each switch, the selection of the list being hidden is cleared through
 * its adapter, so selection mode does not carry across a tab change. The label is found by walking
 * the TabLayout's inner child views, and any failure there is logged and ignored.
 */
package com.cyritra.incorporated.superclipboard;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final FloatingWindowService service;

    public TabSelectionListener(FloatingWindowService service) {
        this.service = service;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Only position 0 is the clipboard; positions 1 and up all show notes.
        if (tab.getPosition() == 0) { // Clipboard Tab
            service.mRecyclerView.setVisibility(View.VISIBLE);
            service.mNoteRecyclerView.setVisibility(View.GONE);
            if (service.mNoteAdapter != null) {
                Log.d("FloatingWindowService", "Clearing NoteAdapter selections.");
                // clearSelections already rebinds every card; invalidate and requestLayout then
                // ask the hidden list to redraw and re-measure.
                service.mNoteAdapter.clearSelections();
                service.mNoteRecyclerView.invalidate(); // Force the RecyclerView to redraw
                service.mNoteRecyclerView.requestLayout(); // Ensure layout is up to date
            } else {
                Log.d("FloatingWindowService", "NoteAdapter is null when trying to clear selections.");
            }
        } else { // Notes Tab
            service.mRecyclerView.setVisibility(View.GONE);
            service.mNoteRecyclerView.setVisibility(View.VISIBLE);
            if (service.mAdapter != null) {
                Log.d("FloatingWindowService", "Clearing ClipboardAdapter selections.");
                service.mAdapter.clearSelections();
                service.mRecyclerView.invalidate(); // Force the RecyclerView to redraw
                service.mRecyclerView.requestLayout(); // Ensure layout is up to date
            } else {
                Log.d("FloatingWindowService", "ClipboardAdapter is null when trying to clear selections.");
            }
        }
        try {
            // Assumes the TabLayout's first child holds one view per tab and that each tab view's
            // second child is its label. Any other structure throws a cast or null error, which is
            // caught below and leaves the style unchanged.
            TextView textView = (TextView) ((ViewGroup) ((ViewGroup) service.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
        // Set the tab's text back to normal style
        try {
            // Uses the same view path as onTabSelected to return the outgoing tab's label to
            // normal weight.
            TextView textView = (TextView) ((ViewGroup) ((ViewGroup) service.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(null, Typeface.NORMAL);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        try {
            // Reselecting only reapplies bold; the lists and selections are left untouched.
            TextView textView = (TextView) ((ViewGroup) ((ViewGroup) service.mTabLayout.getChildAt(0)).getChildAt(tab.getPosition())).getChildAt(1);
            textView.setTypeface(null, Typeface.BOLD);
        } catch (Exception e) {
            Log.e("FloatingWindowService", "Failed to set tab text style", e);
        }
    }
}
