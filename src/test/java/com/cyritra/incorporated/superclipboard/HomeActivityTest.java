/*
 * Drives HomeActivity under Robolectric over a fresh database. Rows are seeded on a background
 * thread, the activity is set up, and each test waits until both pages' adapters hold the seeded
 * counts before using rows, dialogs, search and menu items. Rows are read by laying out each
 * page's RecyclerView at a fixed size and asking for the view holder at an adapter position, so
 * positions follow the displayed newest-first order. Results are checked in the database, the
 * system clipboard, toasts, the vibrator and the intents the activity started.
 */
package com.cyritra.incorporated.superclipboard;

import static com.cyritra.incorporated.superclipboard.TestSupport.background;
import static com.cyritra.incorporated.superclipboard.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test seeds its rows before launching, since launch waits for exactly the seeded counts.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;
    private AppDatabase db;
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = TestSupport.freshDatabase();
    }

    /**
     * Clips get title t and type 0; time sets both their stored timestamp and their place in the
     * list.
     */
    private void clip(String content, long time, boolean locked) throws Exception {
        background(() -> db.clipboardDao().insert(new ClipboardEntry("t", content, time, 0, locked, null)));
    }

    private void note(String title, long time, boolean locked) throws Exception {
        // A note's content is its title plus " text", which is what note rows display.
        background(() -> db.noteDao().insert(new NoteEntry(title, title + " text", time, locked)));
    }

    private void launch(int clips, int notes) throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        // Loading is asynchronous, so launch waits for page 0 to show clips items and page 1 to
        // show notes.
        waitFor(() -> list(0).getAdapter().getItemCount() == clips && list(1).getAdapter().getItemCount() == notes);
    }

    private RecyclerView list(int page) {
        // Page fragments are found by the tag FragmentPagerAdapter gives them, built from the
        // ViewPager id and the page position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page)
                .requireView().findViewById(R.id.recyclerView);
    }

    private View row(int page, int position) {
        RecyclerView list = list(page);
        // Laying out at 1080 by 4000 px creates the rows; without layout, no view holder exists
        // for a position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> shown(int page) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(page).getAdapter().getItemCount(); i++) {
            // Clipboard rows show item_content, note rows content_view; texts are collected in
            // adapter order.
            texts.add(((TextView) row(page, i).findViewById(page == 0 ? R.id.item_content : R.id.content_view)).getText().toString());
        }
        return texts;
    }

    private void click(int page, int position, int buttonId) {
        row(page, position).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ClipboardEntry stored(String content) throws Exception {
        return background(() -> db.clipboardDao().getClipboardEntryByContent(content));
    }

    private List<NoteEntry> storedNotes() throws Exception {
        return background(() -> db.noteDao().getAllNotesForExport());
    }

    private EditItemDialogFragment editDialog() {
        // Pending fragment transactions run first, so a dialog just requested is attached, or
        // absent if it was refused.
        shadowOf(Looper.getMainLooper()).idle();
        return (EditItemDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(EditItemDialogFragment.TAG);
    }

    private static void fill(DialogFragment dialog, int titleId, String title, int contentId, String content, int buttonId) {
        ((EditText) dialog.requireView().findViewById(titleId)).setText(title);
        ((EditText) dialog.requireView().findViewById(contentId)).setText(content);
        // Both fields are set, then the button is clicked and the main looper run so its handlers
        // finish.
        dialog.requireView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensWithChosenThemeAndBothListsNewestFirst() throws Exception {
        // The theme choice is read at launch, so it is set before setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_color", "green").commit();
        clip("old clip", 1000, false);
        clip("new clip", 2000, false);
        note("old note", 10, false);
        note("new note", 20, false);
        launch(2, 2);
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.green_500), primary.data);
        assertNotNull(activity.getSupportActionBar());
        // Seeded oldest first, both lists show newest first.
        assertEquals(List.of("new clip", "old clip"), shown(0));
        assertEquals(List.of("new note text", "old note text"), shown(1));
    }

    @Test
    public void clipboardItemsCopyDeleteShareLockAndMove() throws Exception {
        clip("keep me", 1000, true);
        clip("copy me", 2000, false);
        clip("move me", 3000, false);
        launch(3, 0);

        // Positions are newest first: 0 is move me, 1 copy me, 2 keep me (locked).
        click(0, 1, R.id.btn_copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: copy me", ShadowToast.getTextOfLatestToast());

        click(0, 1, R.id.btn_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("copy me", share.getStringExtra(Intent.EXTRA_TEXT));

        click(0, 2, R.id.btn_delete);
        // Deleting the locked item leaves all three rows.
        waitFor(() -> list(0).getAdapter().getItemCount() == 3);
        assertNotNull("a locked item is not deleted", stored("keep me"));
        // Unlocking reaches the row asynchronously; the test waits for delete to enable.
        click(0, 2, R.id.btn_lock);
        waitFor(() -> row(0, 2).findViewById(R.id.btn_delete).isEnabled());
        click(0, 2, R.id.btn_delete);
        waitFor(() -> list(0).getAdapter().getItemCount() == 2);
        assertNull(stored("keep me"));

        // Moving keeps the clip's timestamp of 3000 on the new note.
        click(0, 0, R.id.btn_move);
        waitFor(() -> list(0).getAdapter().getItemCount() == 1 && list(1).getAdapter().getItemCount() == 1);
        assertEquals("move me", storedNotes().get(0).getContent());
        assertEquals(3000, storedNotes().get(0).getTimestamp());
    }

    @Test
    public void copyFollowsMessageVibrationAndWhenCopiedSettings() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("message_on_copy", false)
                .putBoolean("vibrate_on_copy", true).putString("when_copied_action", "minimize").commit();
        clip("quiet", 1000, false);
        launch(1, 0);
        click(0, 0, R.id.btn_copy);
        // With message_on_copy off, no toast is shown at all.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertFalse(activity.isFinishing()); // minimize leaves the app to the background
    }

    @Test
    public void editRefusesEmptyFieldsAndSavesTheItem() throws Exception {
        clip("draft", 1000, false);
        clip("locked", 2000, true);
        launch(2, 0);
        // Position 0 is the newer, locked item; its edit is refused with a toast and no dialog.
        click(0, 0, R.id.btn_edit);
        assertNull("a locked item is not edited", editDialog());
        assertEquals("Locked items cannot be edited.", ShadowToast.getTextOfLatestToast());

        click(0, 1, R.id.btn_edit);
        EditItemDialogFragment dialog = editDialog();
        // The dialog uses its own theme and shows as a floating window.
        assertEquals(R.style.EditItemDialogTheme, dialog.getTheme());
        assertTrue(dialog.requireDialog().getWindow().isFloating());
        // Content of spaces only counts as empty.
        fill(dialog, R.id.edit_title_edit_text, "Title", R.id.edit_content_edit_text, "  ", R.id.save_button);
        assertEquals("Content cannot be empty", ShadowToast.getTextOfLatestToast());
        fill(dialog, R.id.edit_title_edit_text, "", R.id.edit_content_edit_text, "final", R.id.save_button);
        assertEquals("Title cannot be empty", ShadowToast.getTextOfLatestToast());
        // Valid fields save, the list refreshes with the new content and the dialog closes.
        fill(dialog, R.id.edit_title_edit_text, "My title", R.id.edit_content_edit_text, "final", R.id.save_button);
        waitFor(() -> shown(0).contains("final"));
        assertEquals("My title", stored("final").getTitle());
        assertNull(editDialog());
    }

    @Test
    public void searchFiltersIgnoringCaseAndHoldsAcrossUpdates() throws Exception {
        clip("Alpha one", 1000, false);
        clip("beta", 2000, false);
        clip("ALPHA two", 3000, false);
        launch(3, 0);
        EditText search = activity.findViewById(R.id.search_edit_text);
        // alpha matches Alpha one and ALPHA two regardless of case; newest first puts ALPHA two
        // (3000) before Alpha one (1000).
        search.setText("alpha");
        waitFor(() -> list(0).getAdapter().getItemCount() == 2);
        assertEquals(List.of("ALPHA two", "Alpha one"), shown(0));

        // Entries inserted while the filter is active are filtered too: gamma stays hidden and
        // alpha three (5000) goes on top, giving three rows.
        clip("gamma", 4000, false);
        clip("alpha three", 5000, false);
        waitFor(() -> list(0).getAdapter().getItemCount() == 3);
        assertEquals("alpha three", shown(0).get(0));

        // Clearing empties the field and shows all five entries.
        activity.findViewById(R.id.clear_search_button).performClick();
        waitFor(() -> list(0).getAdapter().getItemCount() == 5);
        assertEquals("", search.getText().toString());
    }

    @Test
    public void selectionOnBothPages() throws Exception {
        clip("one", 1000, false);
        clip("two", 2000, true);
        clip("three", 3000, false);
        note("first", 10, false);
        note("second", 20, false);
        // Clip positions are 0 three, 1 two (locked), 2 one.
        launch(3, 2);
        View bar = activity.findViewById(R.id.selection_bar);

        // A long press opens the selection bar with that row selected; tapping the same row
        // deselects it.
        row(0, 0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(0, 0).performClick();
        assertEquals("the last unselected item ends selection", View.GONE, bar.getVisibility());
        row(0, 0).performLongClick();
        row(0, 1).performClick();
        assertEquals("2 selected", ((TextView) activity.findViewById(R.id.selection_count_text)).getText().toString());
        // With a selection open, back only ends the selection.
        activity.onBackPressed();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse("back first leaves selection", activity.isFinishing());

        row(0, 0).performLongClick();
        // Select all then delete removes everything except the locked two.
        activity.findViewById(R.id.select_all_button).performClick();
        activity.findViewById(R.id.delete_selected_button).performClick();
        waitFor(() -> list(0).getAdapter().getItemCount() == 1);
        assertEquals("locked items stay", List.of("two"), shown(0));

        // Selection on the notes page; moving the pager away and back ends it.
        row(1, 0).performLongClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        assertEquals("turning the page leaves selection", View.GONE, bar.getVisibility());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Both notes are selected and deleted, leaving page 1 empty; with no selection left, back
        // finishes the activity.
        row(1, 0).performLongClick();
        activity.findViewById(R.id.select_all_button).performClick();
        activity.findViewById(R.id.delete_selected_button).performClick();
        waitFor(() -> list(1).getAdapter().getItemCount() == 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notesCopyShareLockDeleteAndEdit() throws Exception {
        note("older", 10, false);
        note("newer", 20, false);
        // Note positions are newest first: 0 is newer, 1 older.
        launch(0, 2);
        click(1, 1, R.id.copy_icon);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("older text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying a note puts its content on the clipboard and names its title in the toast.
        assertEquals("Note Copied: older", ShadowToast.getTextOfLatestToast());

        click(1, 1, R.id.share_icon);
        // A shared note sends its title, a blank line, then its content.
        assertEquals("older\n\nolder text", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Locking newer disables its delete button; neither delete nor edit then takes effect on
        // it.
        click(1, 0, R.id.lock_icon);
        waitFor(() -> !row(1, 0).findViewById(R.id.delete_icon).isEnabled());
        click(1, 0, R.id.delete_icon);
        click(1, 0, R.id.edit_icon);
        assertNull("a locked note is neither deleted nor edited", editDialog());
        assertEquals(2, storedNotes().size());

        click(1, 1, R.id.edit_icon);
        fill(editDialog(), R.id.edit_title_edit_text, "renamed", R.id.edit_content_edit_text, "new body", R.id.save_button);
        // Editing position 1 renames older and replaces its content.
        waitFor(() -> shown(1).get(1).equals("new body"));
        assertEquals("renamed", storedNotes().get(1).getTitle());

        // Deleting the renamed note leaves only newer.
        click(1, 1, R.id.delete_icon);
        waitFor(() -> list(1).getAdapter().getItemCount() == 1);
        assertEquals("newer", storedNotes().get(0).getTitle());
    }

    @Test
    public void fabWritesANewNote() throws Exception {
        launch(0, 0);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CreateNoteDialogFragment");
        // A title of one space with empty content is refused.
        fill(dialog, R.id.noteTitleEditText, " ", R.id.noteContentEditText, "", R.id.saveButton);
        assertEquals("Note cannot be empty", ShadowToast.getTextOfLatestToast());
        // Content alone is enough to save; the note keeps that content and gets a generated title.
        fill(dialog, R.id.noteTitleEditText, "", R.id.noteContentEditText, "only content", R.id.saveButton);
        waitFor(() -> list(1).getAdapter().getItemCount() == 1);
        NoteEntry saved = storedNotes().get(0);
        assertEquals("only content", saved.getContent());
        assertTrue("an empty title becomes the date", saved.getTitle().matches("\\d\\d \\S+, \\d{4} \\| \\d\\d:\\d\\d \\S+"));
        assertEquals("Note saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensSettingsAndStartsTheFloatingWindow() throws Exception {
        launch(0, 0);
        // Menu items are passed straight to onOptionsItemSelected as RoboMenuItem instances.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without overlay permission, the grant screen opens for this package, and neither the
        // running flag nor the service is started.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_floating_window));
        Intent grant = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, grant.getAction());
        assertEquals("package:" + app.getPackageName(), grant.getDataString());
        assertFalse(ServiceStateUtil.isClipboardServiceRunning(app));
        assertNull(shadowOf(app).getNextStartedService());

        // Once overlays are allowed, the same item sets the running flag and starts
        // FloatingWindowService.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_floating_window));
        assertTrue(ServiceStateUtil.isClipboardServiceRunning(app));
        assertEquals(FloatingWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
