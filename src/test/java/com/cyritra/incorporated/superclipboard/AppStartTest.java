/*
 * A Robolectric test: it starts from a fresh database, runs HomeActivity through setup, and checks
 * that the tab bar shows "Clipboard" then "Notes" and that the pager has two pages. It then builds
 * a tree of the visible views, two spaces of indent per level, with each TextView's text in quotes
 * and any content description in brackets.
 */
package com.cyritra.incorporated.superclipboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: Robolectric launches the manifest's launcher and this prints what
 * its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsClipboardAndNotesPages() throws Exception {
        TestSupport.freshDatabase();
        // setup drives the activity through create, start, resume and visible, so the tabs and
        // pager already exist.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Clipboard", tabs.getTabAt(0).getText().toString());
        assertEquals("Notes", tabs.getTabAt(1).getText().toString());
        // The pager's page count must match the two tabs checked above.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        StringBuilder screen = new StringBuilder("Screen of " + activity.getLocalClassName() + ":\n");
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, also gets its text; for example a line reads "
        // Button \"Save\" [label]".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String label = view.getContentDescription() != null ? " [" + view.getContentDescription() + "]" : "";
        out.append(indent).append(view.getClass().getSimpleName()).append(text).append(label).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
