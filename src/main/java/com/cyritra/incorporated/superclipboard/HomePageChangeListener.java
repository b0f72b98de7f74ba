package com.cyritra.incorporated.superclipboard;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public final class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    public final HomeActivity activity;

    public HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrollStateChanged(int i) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
    public final void onPageSelected(int newPosition) {
        HomeActivity homeActivity = this.activity;
        HomeActivity.onPageChanged(homeActivity, newPosition);
        // Leave selection mode in both tabs when the page changes
        Fragment clipboardFragment = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        if (clipboardFragment instanceof ClipboardFragment) {
            ((ClipboardFragment) clipboardFragment).clearSelectionMode();
        }
        Fragment noteFragment = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        if (noteFragment instanceof NoteFragment) {
            ((NoteFragment) noteFragment).clearSelectionMode();
        }
    }
}
