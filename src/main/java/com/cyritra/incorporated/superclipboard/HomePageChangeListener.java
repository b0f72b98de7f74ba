/*
 * Reacts only to a page becoming selected: it tells HomeActivity the new position, then ends
 * selection mode in both the clipboard and notes fragments, so a selection never carries across
 * pages. The fragments are looked up by the tag a FragmentPagerAdapter gives its pages, the pager
 * id plus the page index; a page not yet created is null, fails the instanceof check and is
 * skipped.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

public final class HomePageChangeListener implements ViewPager.OnPageChangeListener {
    public final HomeActivity activity;

    public HomePageChangeListener(HomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Scroll state and scroll offsets are not used.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int newPosition) {
        HomeActivity.onPageChanged(activity, newPosition);
        // Leave selection mode in both tabs when the page changes
        Fragment clipboardFragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        if (clipboardFragment instanceof ClipboardFragment) {
            ((ClipboardFragment) clipboardFragment).clearSelectionMode();
        }
        Fragment noteFragment = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        if (noteFragment instanceof NoteFragment) {
            ((NoteFragment) noteFragment).clearSelectionMode();
        }
    }
}
