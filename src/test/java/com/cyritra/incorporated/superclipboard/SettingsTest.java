/*
 * Drives the settings screen under Robolectric, opened from the home menu, directly, or from the
 * overlay's settings button, and checks what each option changes elsewhere in the app. Every test
 * starts from a freshly built database. Helpers set the premium flag and then build
 * SettingsActivity. They click preferences and, after idling the main looper, find the dialog
 * fragment each click added. Database reads go through TestSupport's background helpers, and
 * waitFor pumps the looper until posted results land. The tests cover defaults and list values,
 * locked Pro options, the purchase dialog, backup export and import through the content resolver
 * shadow, auto delete, and theme colours.
 */
package com.cyritra.incorporated.superclipboard;

import static com.cyritra.incorporated.superclipboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import billing.FragmentHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings jobs, from SettingsActivity as the home menu or the overlay opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Summary that each locked Pro option shows to a user without premium.
     */
    private static final String PRO = "Premium feature: Purchase Pro to unlock";
    /**
     * Tag under which the preference fragment adds its list dialog. If dialog(f, LIST) returns
     * null, no list dialog was opened.
     */
    private static final String LIST = "androidx.preference.PreferenceFragment.DIALOG";
    // The Pro options, their titles and a phrase of the description their info dialog shows
    private static final String[][] OPTIONS = {{"when_copied_action", "When copied", "copy text"},
            {"title_format", "Title format", "titles"}, {"timestamp_format", "Timestamp format", "timestamps"},
            {"auto_delete", "Auto delete", "delete old"}, {"theme_color", "Theme color", "theme colors"},
            {"import_database", "Import database", "Import your"}, {"export_database", "Export database", "Export your"}};
    /**
     * Robolectric's application, used as the context for preferences, the content resolver,
     * colours and started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDatabase db;

    /**
     * Runs before each test. freshDatabase clears AppDatabase's singleton, so rows inserted by one
     * test never reach another.
     */
    @Before
    public void setUp() throws Exception {
        db = freshDatabase();
    }

    /**
     * Runs every task queued on the main looper right now. Without it, a dialog's pending fragment
     * transaction is not committed yet, so findFragmentByTag would return null.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() takes the activity through create, start and resume with the given intent. The
     * fragment in settings_container is then cast, so this fails if that container holds anything
     * else.
     */
    private static SettingsFragment settings(Intent intent) {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        return (SettingsFragment) a.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * The flag is written before the activity is built, so the new fragment sees it when it
     * creates its preferences.
     */
    private SettingsFragment open(boolean pro) {
        PremiumStatusUtil.setPremiumUser(app, pro);
        return settings(new Intent(app, SettingsActivity.class));
    }

    /**
     * Idles first because showing a DialogFragment commits its transaction asynchronously.
     */
    private static DialogFragment dialog(SettingsFragment f, String tag) {
        idle();
        return (DialogFragment) f.getParentFragmentManager().findFragmentByTag(tag);
    }

    // A tap on the option, then on the value's row in its list dialog
    private static void choose(SettingsFragment f, String key, String value) {
        ListPreference pref = f.findPreference(key);
        pref.performClick();
        // The value must be one of the preference's entry values, because its index picks the row.
        // For example, "same_as_content" is index 3 of title_format. The idle lets any work posted
        // by the change run.
        AlertDialog list = (AlertDialog) dialog(f, LIST).getDialog();
        shadowOf(list.getListView()).performItemClick(pref.findIndexOfValue(value));
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Resolves colorPrimary through the given context's theme. With resolveRefs true, a reference
     * is followed down to the colour int in data.
     */
    private static int colorPrimary(Context themed) {
        TypedValue value = new TypedValue();
        themed.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Creates the overlay service and delivers one start command (flags 0, start id 1). Tests then
     * use its mFloatingView.
     */
    private static FloatingWindowService overlay() {
        return Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1).get();
    }

    /**
     * Under the default title format, neither row's title equals its content. After
     * same_as_content is chosen, both the clip list and the notes list redraw with the content as
     * the title. The Pro flag is set after the menu click but before the started intent is used to
     * build the screen.
     */
    @Test
    public void screenListsTheKeysAndValuesTheCodeReadsAndAFormatRedrawsTheList() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        background(() -> db.clipboardDao().insert(new ClipboardEntry("t", "hello", 1000L, 0, false, null)));
        background(() -> db.noteDao().insert(new NoteEntry("t", "note body", 1000L, false)));
        // findViewById returns the first RecyclerView under the pager, which is used as the clip
        // list. The notes list is taken from the fragment a FragmentPagerAdapter tags
        // "android:switcher:<pager id>:1".
        RecyclerView list = home.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        RecyclerView notes = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .requireView().findViewById(R.id.recyclerView);
        // Both lists bind their rows asynchronously, so the test waits until each shows exactly
        // one row before comparing titles.
        waitFor(() -> list.getChildCount() == 1 && notes.getChildCount() == 1);
        assertNotEquals("hello", text(list.getChildAt(0), R.id.item_title));
        assertNotEquals("note body", text(notes.getChildAt(0), R.id.title_view));

        shadowOf(home).clickMenuItem(R.id.action_settings);
        PremiumStatusUtil.setPremiumUser(app, true);
        SettingsFragment f = settings(shadowOf(home).getNextStartedActivity());
        // Expected defaults: message on copy is on, vibrate is off and the notification is shown.
        assertTrue(((SwitchPreferenceCompat) f.findPreference("message_on_copy")).isChecked());
        assertFalse(((SwitchPreferenceCompat) f.findPreference("vibrate_on_copy")).isChecked());
        assertTrue(((SwitchPreferenceCompat) f.findPreference("notification_show")).isChecked());
        // Each row holds a key followed by its entry values in order. The first value doubles as
        // the expected default, so auto_delete must start at "never" and theme_color at "blue".
        String[][] lists = {{"when_copied_action", "do_nothing", "minimize", "close"},
                {"title_format", "date_format", "time_only", "date_only", "same_as_content"},
                {"timestamp_format", "relative", "time_only", "date_only", "time_and_date"},
                {"auto_delete", "never", "10_minutes", "1_day", "1_week", "1_month", "1_year"},
                {"theme_color", "blue", "red", "gray", "green", "orange", "pink", "violet"}};
        for (String[] l : lists) {
            ListPreference pref = f.findPreference(l[0]);
            assertArrayEquals(l[0], Arrays.copyOfRange(l, 1, l.length), pref.getEntryValues());
            assertEquals(l[0], l[1], pref.getValue());
        }
        choose(f, "title_format", "same_as_content");
        waitFor(() -> "hello".equals(text(list.getChildAt(0), R.id.item_title))
                && "note body".equals(text(notes.getChildAt(0), R.id.title_view)));
    }

    /**
     * Each of the seven Pro options shows the PRO summary and exactly one ImageSpan in its title.
     * A click opens the info dialog and never the list dialog. That dialog's title matches the
     * option title (trimmed, case ignored), and its message contains the option's phrase. Each
     * dialog is dismissed so the next lookup by tag finds the next option's dialog. At the end, no
     * activity, such as a document picker, may have been started.
     */
    @Test
    public void withoutProTheProOptionsShowTheInfoDialogInsteadOfChanging() {
        SettingsFragment f = open(false);
        for (String[] o : OPTIONS) {
            Preference pref = f.findPreference(o[0]);
            assertEquals(o[0], PRO, pref.getSummary());
            CharSequence title = pref.getTitle();
            assertEquals(o[0], 1, ((Spanned) title).getSpans(0, title.length(), ImageSpan.class).length);
            pref.performClick();
            DialogFragment info = dialog(f, "PremiumFeatureInfoDialog");
            assertNull(o[0], dialog(f, LIST));
            View shown = info.getDialog().getWindow().getDecorView();
            assertTrue(o[0], o[1].equalsIgnoreCase(text(shown, R.id.alertTitle).trim()));
            assertTrue(o[0], text(shown, android.R.id.message).contains(o[2]));
            info.dismiss();
        }
        assertNull(shadowOf(f.requireActivity()).getNextStartedActivity());
    }

    /**
     * Follows the route to the purchase dialog: click the locked option, then the info dialog's
     * positive button.
     */
    private static PurchaseProDialogFragment purchaseDialog(SettingsFragment f, String key) {
        f.findPreference(key).performClick();
        AlertDialog info = (AlertDialog) dialog(f, "PremiumFeatureInfoDialog").getDialog();
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (PurchaseProDialogFragment) dialog(f, "PurchaseProDialog");
    }

    /**
     * No billing service answers under Robolectric, so the dialog reports unavailability, hides
     * the progress bar, disables the buy button and leaves premium off. The status is then cleared
     * and a disconnect is delivered through FragmentHolder. After the reconnect toast and one
     * second of looper time, the unavailable text comes back. This shows that a new connection was
     * tried and answered.
     */
    @Test
    public void buyingProWithoutPlayStoreSaysUnavailableAndStaysLocked() {
        SettingsFragment f = open(false);
        PurchaseProDialogFragment dialog = purchaseDialog(f, "export_database");
        View view = dialog.requireView();
        assertEquals("Billing unavailable: Billing service unavailable on device.", text(view, R.id.purchase_status_text));
        assertEquals(View.GONE, view.findViewById(R.id.progressBar).getVisibility());
        assertFalse(view.findViewById(R.id.buy_button).isEnabled());
        assertFalse(PremiumStatusUtil.isPremiumUser(app));

        TextView status = view.findViewById(R.id.purchase_status_text);
        // Cleared so the final assertion can only pass if a new connection rewrites the text, not
        // if the old text is still there.
        status.setText("");
        new FragmentHolder(dialog).onBillingServiceDisconnected();
        idle();
        assertEquals("Billing service disconnected. Trying to reconnect...", ShadowToast.getTextOfLatestToast());
        // Advances the fake clock one second, running delayed tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("a new connection answers", "Billing unavailable: Billing service unavailable on device.", status.getText().toString());
    }

    /**
     * The state goes straight into the purchase JSON's purchaseState field. The token is
     * unacknowledged, so the dialog has something to acknowledge.
     */
    private static Purchase purchase(String product, int state) throws Exception {
        return new Purchase(new JSONObject().put("productId", product).put("purchaseState", state)
                .put("purchaseToken", "token").put("acknowledged", false).toString(), "signature");
    }

    /**
     * In the billing library, response code 0 is OK and 1 is USER_CANCELED.
     */
    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Neither a Pro purchase in state 4 nor a state-0 purchase of another product unlocks
     * anything, and a cancelled result only shows its message. A state-0 Pro purchase sets premium
     * and dismisses the dialog, even though the status reports that the acknowledgement could not
     * be confirmed. The options then drop their summaries, and their titles lose the lock icon.
     */
    @Test
    public void onlyAPurchasedProIsAcknowledgedAndUnlocksTheOptionsWithTheirTitles() throws Exception {
        SettingsFragment f = open(false);
        PurchaseProDialogFragment dialog = purchaseDialog(f, "theme_color");
        TextView status = dialog.requireView().findViewById(R.id.purchase_status_text);
        dialog.onPurchasesUpdated(result(0), Arrays.asList(purchase("super_clipboard_pro", 4), purchase("other", 0)));
        dialog.onPurchasesUpdated(result(1), null);
        idle();
        assertEquals("Purchase cancelled.", status.getText().toString());
        assertFalse(PremiumStatusUtil.isPremiumUser(app));

        dialog.onPurchasesUpdated(result(0), Arrays.asList(purchase("super_clipboard_pro", 0)));
        idle();
        assertTrue(status.getText().toString().startsWith("Could not confirm the purchase"));
        assertTrue(PremiumStatusUtil.isPremiumUser(app));
        assertNull(dialog(f, "PurchaseProDialog"));
        for (String[] o : OPTIONS) {
            // The ImageSpan sits on characters in the title, so plain text equality shows that the
            // locked title was replaced.
            assertEquals(o[1], f.findPreference(o[0]).getTitle().toString());
            assertNull(f.findPreference(o[0]).getSummary());
        }
    }

    // Answers the document picker the option opens with the Uri; returns the toast that follows
    private static String pick(SettingsFragment f, String key, String action, Uri uri) throws Exception {
        // Reset so the wait below only sees a toast raised by this pick.
        ShadowToast.reset();
        f.findPreference(key).performClick();
        // The option starts a document picker for a result, which the activity shadow records.
        Intent request = shadowOf(f.requireActivity()).getNextStartedActivityForResult().intent;
        assertEquals(action, request.getAction());
        assertEquals("application/json", request.getType());
        // Feeds back an OK result carrying the Uri, as though the user had chosen that file.
        shadowOf(f.requireActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The flag chooses which table's export query is counted. The query runs off the main thread.
     */
    private int count(boolean notes) throws Exception {
        return background(() -> notes ? db.noteDao().getAllNotesForExport().size()
                : db.clipboardDao().getAllEntriesForExport().size());
    }

    /**
     * Export writes a "clipboard" array and a "notes" array. Comparing exact strings fixes both
     * the fields and their order. Importing that same backup adds one clip and one note on top of
     * the existing ones, bringing each count to 2, so rows are merged in rather than replaced.
     * Non-JSON input fails and leaves the count unchanged.
     */
    @Test
    public void exportWritesItemsAndNotesImportMergesABackupAndRefusesAnythingElse() throws Exception {
        background(() -> {
            db.clipboardDao().insert(new ClipboardEntry("clip title", "clip text", 111L, 1, true, null));
            db.noteDao().insert(new NoteEntry("note title", "note text", 222L, false));
        });
        SettingsFragment f = open(true);
        Uri uri = Uri.parse("content://documents/superclipboard_backup.json");
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(uri, file);
        assertEquals("Export successful!", pick(f, "export_database", Intent.ACTION_CREATE_DOCUMENT, uri));
        JSONObject backup = new JSONObject(file.toString());
        assertEquals("{\"title\":\"clip title\",\"content\":\"clip text\",\"timestamp\":111,\"type\":1,"
                + "\"isLocked\":true}", backup.getJSONArray("clipboard").getJSONObject(0).toString());
        assertEquals("{\"title\":\"note title\",\"content\":\"note text\",\"timestamp\":222,\"isLocked\":false}",
                backup.getJSONArray("notes").getJSONObject(0).toString());

        // The exported bytes are fed back as the backup to import.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file.toByteArray()));
        assertEquals("Import successful! Merged 1 clips and 1 notes.",
                pick(f, "import_database", Intent.ACTION_OPEN_DOCUMENT, uri));
        assertEquals(2, count(false));
        assertEquals(2, count(true));

        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("just text".getBytes()));
        assertEquals("Import failed: Invalid backup file.", pick(f, "import_database", Intent.ACTION_OPEN_DOCUMENT, uri));
        assertEquals(2, count(false));

        // The user leaves the screen before the export's worker gets the database: the file is still written
        ByteArrayOutputStream late = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(uri, late);
        f.findPreference("export_database").performClick();
        Intent request = shadowOf(f.requireActivity()).getNextStartedActivityForResult().intent;
        // With AppDatabase.class held and the singleton cleared, the export worker started by the
        // result cannot build its database. This lasts until the fragment is removed and the lock
        // is released, so the write happens after the screen is gone.
        synchronized (AppDatabase.class) { // where getDatabase builds a new database
            forgetDatabase();
            shadowOf(f.requireActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
            f.getParentFragmentManager().beginTransaction().remove(f).commitNow();
        }
        waitFor(() -> late.toString().contains("clip text"));
    }

    /**
     * Wraps checked exceptions in AssertionError so the lookup can run inside waitFor's
     * BooleanSupplier, which cannot throw them.
     */
    private ClipboardEntry entry(String content) {
        try {
            return background(() -> db.clipboardDao().getClipboardEntryByContent(content));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Inserts a clip with a fixed timestamp, a lock flag and a deletion time, so tests can place
     * clips on either side of "now".
     */
    private void seed(String content, boolean locked, Long deletion) throws Exception {
        background(() -> db.clipboardDao().insert(new ClipboardEntry("t", content, 1L, 0, locked, deletion)));
    }

    /**
     * With a 10-minute setting, a clip recorded through the overlay broadcast gets a deletion time
     * about ten minutes out. Before it is stored, the expired unlocked clip is removed. Opening
     * HomeActivity later removes a clip that expired at "now". Locked clips and clips due in the
     * future survive both passes.
     */
    @Test
    public void autoDeleteTimesNewClipsAndRemovesExpiredUnlockedOnesBeforeARecordAndOnHome() throws Exception {
        long now = System.currentTimeMillis();
        seed("expired", false, now - 1000);
        seed("expired but locked", true, now - 1000);
        seed("due later", false, now + 3_600_000);
        choose(open(true), "auto_delete", "10_minutes");
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        overlay();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM).putExtra("content", "copied"));
        waitFor(() -> entry("copied") != null);
        long due = entry("copied").deletionTimestamp - now;
        // For example, a clip stored 2 s after now is due at about 602000 ms. The extra minute of
        // range allows for time spent by the test itself.
        assertTrue("" + due, due >= 600_000 && due < 660_000);
        assertNull(entry("expired"));

        seed("expired later", false, now);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> entry("expired later") == null);
        assertNotNull(entry("expired but locked"));
        assertNotNull(entry("due later"));
    }

    /**
     * Opened from the overlay, the screen starts nothing when vibrate_on_copy is tapped. Choosing
     * red starts HomeActivity in a cleared new task and finishes the settings activity.
     * Afterwards, the restarted home, a settings screen rebuilt from the same intent and a new
     * overlay all resolve red_500.
     */
    @Test
    public void themeColourThemesTheScreensAndOverlayAndRestartsHome() {
        PremiumStatusUtil.setPremiumUser(app, true);
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        overlay().mFloatingView.findViewById(R.id.btnSettings).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        SettingsFragment f = settings(open);
        f.findPreference("vibrate_on_copy").performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        Activity settings = f.requireActivity();
        choose(f, "theme_color", "red");
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask limits the check to these two flags, so other flags on the intent do not
        // matter.
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(settings.isFinishing());
        int red = app.getColor(R.color.red_500);
        assertEquals(red, colorPrimary(Robolectric.buildActivity(HomeActivity.class, restart).setup().get()));
        assertEquals(red, colorPrimary(settings(open).requireActivity()));
        assertEquals(red, colorPrimary(overlay().mFloatingView.getContext()));
    }

    /**
     * commit writes the choice synchronously, so the next activity or overlay reads it. Each
     * colour maps to its "<colour>_500" colour resource. "black" is not one of theme_color's
     * values and is expected to fall back to blue_500.
     */
    @Test
    public void everyColourNamesItsStyleAndAnUnknownOneFallsBackToBlue() {
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        for (String colour : new String[]{"blue", "red", "gray", "green", "orange", "pink", "violet", "black"}) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_color", colour).commit();
            String name = ("black".equals(colour) ? "blue" : colour) + "_500";
            int expected = app.getColor(app.getResources().getIdentifier(name, "color", app.getPackageName()));
            // create() alone is enough here, because the theme is applied while the activity is
            // being created.
            assertEquals(colour, expected, colorPrimary(Robolectric.buildActivity(SettingsActivity.class).create().get()));
            assertEquals(colour, expected, colorPrimary(overlay().mFloatingView.getContext()));
        }
    }
}
