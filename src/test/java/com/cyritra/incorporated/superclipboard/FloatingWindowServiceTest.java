/*
 * Drives FloatingWindowService and the BubbleService it hands off to under Robolectric. Each test
 * seeds a fresh database and starts the service with its running flag set. It then presses the
 * window's views, sends local broadcasts and reads back the database, the service's in-memory
 * lists, the clipboard, toasts, notifications and started intents. Database access goes through
 * TestSupport.background and waitFor, and reads first drain the service's executor so its writes
 * are visible. The shared clock gives seeded rows rising timestamps, and ctl holds the controller
 * so tearDown can destroy whatever a test left running.
 */
package com.cyritra.incorporated.superclipboard;

import static android.view.MotionEvent.*;
import static com.cyritra.incorporated.superclipboard.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.os.Vibrator;
import android.view.*;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ExecutorService;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

// The floating window as the home screen's menu starts it, driven through its views and broadcasts.
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {
    /**
     * Values for the notes flag taken by row, click and lockGuardsDelete: false picks the
     * clipboard list and its row views, true the notes list.
     */
    static final boolean CLIP = false, NOTES = true;
    /**
     * The three flags the window is created with; tests mask the window's flags with this to see a
     * selection clear all three (result 0) and its end restore them.
     */
    static final int CREATION_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    AppDatabase db;
    ServiceController<FloatingWindowService> ctl;
    FloatingWindowService svc;
    /**
     * Seed timestamps start a minute in the past, and item or note adds 1000 ms before each
     * insert, so seeded rows are ordered and older than anything the service records; passing
     * clock itself as a deletion time gives a moment already past.
     */
    long clock = System.currentTimeMillis() - 60_000;

    @Before
    public void setUp() throws Exception { db = TestSupport.freshDatabase(); }

    @After
    public void tearDown() { if (ctl != null) ctl.destroy(); } // as the system does after stopSelf

    @Test
    public void openShowsBothTabsListsAndButtonsAndNotificationFollowsSetting() throws Exception {
        item("alpha", false, null); item("beta", false, null); note("gamma");
        prefs.edit().putBoolean("notification_show", false).commit();
        // Waits for two clipboard items and one note to reach the service's lists before looking
        // at rows.
        start(2, 1);
        assertTrue(windows().contains(svc.mFloatingView));
        assertEquals("Clipboard|Notes", svc.mTabLayout.getTabAt(0).getText() + "|" + svc.mTabLayout.getTabAt(1).getText());
        row(CLIP, "alpha"); row(CLIP, "beta"); row(NOTES, "gamma");
        for (int id : new int[] {R.id.btnStop, R.id.btnMinimize, R.id.btnSettings}) assertEquals(View.VISIBLE, view(id).getVisibility());
        assertEquals(View.GONE, view(R.id.btnDelete).getVisibility()); // until a selection
        assertNull(nm().getNotification(1));
        // The notification follows each edit of the setting while the window runs, with no restart
        // in between.
        prefs.edit().putBoolean("notification_show", true).commit();
        assertEquals("Stop", nm().getNotification(1).actions[0].title.toString());
        prefs.edit().putBoolean("notification_show", false).commit();
        assertNull(nm().getNotification(1));
        ServiceStateUtil.setClipboardServiceRunning(app, false);
        // With the running flag cleared, a separate service is built on its own controller so ctl
        // is untouched.
        ServiceController<FloatingWindowService> off = Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(off.get()).isStoppedBySelf()); // a start while the flag is off
        off.destroy();
    }

    @Test
    public void broadcastTextIsRecordedTitledTypedOnceAndNotAfterStop() throws Exception {
        prefs.edit().putString("auto_delete", "10_minutes").commit();
        start(0, 0);
        // Three broadcasts go out: one without a type extra, one typed 1, one empty; only two are
        // recorded, so empty text is skipped and the missing extra yields type 0.
        send("hello", null); send("https://example.com/a", 1); send("", 0);
        waitFor(() -> svc.capturedItems.size() == 2);
        ClipboardEntry hello = stored("hello");
        assertEquals(0, hello.type);
        assertEquals(1, stored("https://example.com/a").type);
        assertEquals(title(hello.timestamp), hello.title);
        // The 10_minutes setting gives now plus 600000 ms, checked within 5 seconds.
        assertEquals(System.currentTimeMillis() + 600_000, hello.deletionTimestamp, 5_000);
        // Keeps the resend's timestamp strictly later than the first one's.
        Thread.sleep(5);
        send("hello", 0);
        ClipboardEntry again = stored("hello");
        // Resending existing content updates that row in place: still two rows, same id, newer
        // timestamp, unchanged deletion time.
        assertEquals(2, background(() -> db.clipboardDao().getAllEntriesForExport()).size());
        assertEquals(hello.id, again.id); assertTrue(again.timestamp > hello.timestamp);
        assertEquals(hello.deletionTimestamp, again.deletionTimestamp);
        // Once the service is stopped, its receiver no longer records text.
        ServiceManager.stopAllServices(svc);
        send("late", 0);
        assertNull(stored("late"));
    }

    @Test
    public void itemAndNoteButtonsCopyShareLockDeleteAndMove() throws Exception {
        item("alpha", false, null); item("beta", true, null); note("gamma");
        start(2, 1);
        click(CLIP, "alpha", R.id.copy_button);
        assertEquals("alpha", clip()); assertEquals("Copied: alpha", ShadowToast.getTextOfLatestToast());
        click(CLIP, "alpha", R.id.share_button);
        assertEquals("alpha", shared());
        lockGuardsDelete(CLIP, "alpha");
        long betaTime = stored("beta").timestamp;
        // Moving the locked item beta: the note's title is the date of the item's own timestamp,
        // it stays locked, and the clipboard list empties.
        click(CLIP, "beta", R.id.move_button);
        waitFor(() -> svc.capturedItems.isEmpty() && shownNote("beta") != null);
        assertEquals(title(betaTime), shownNote("beta").getTitle());
        assertTrue(shownNote("beta").isLocked());
        svc.mTabLayout.getTabAt(1).select();
        click(NOTES, "gamma", R.id.copy_icon);
        assertEquals("gamma", clip());
        click(NOTES, "gamma", R.id.share_icon);
        // A shared note sends its title, a blank line, then its content.
        assertEquals("Note gamma\n\ngamma", shared());
        lockGuardsDelete(NOTES, "gamma");
    }

    @Test
    public void longPressAndTapsSelectAndDeleteButtonRemovesUnlockedOfShownTab() throws Exception {
        item("a1", true, null); item("b2", false, null); item("c3", false, null); note("n1"); note("n2");
        start(3, 2);
        // A long press starts selection with b2 selected.
        row(CLIP, "b2").performLongClick();
        assertEquals(View.VISIBLE, view(R.id.btnDelete).getVisibility());
        assertEquals("a selection takes touches and keys", 0, svc.mFloatingViewParams.flags & CREATION_FLAGS);
        // c3 joins, b2 is tapped off again and locked a1 joins, so the delete removes only c3.
        row(CLIP, "c3").performClick(); row(CLIP, "b2").performClick(); row(CLIP, "a1").performClick();
        button(R.id.btnDelete);
        assertNull(stored("c3"));
        assertNotNull(stored("a1")); assertNotNull(stored("b2")); // locked; tapped off again
        assertEquals(View.GONE, view(R.id.btnDelete).getVisibility());
        assertEquals(CREATION_FLAGS, svc.mFloatingViewParams.flags & CREATION_FLAGS);
        // A new selection, then a tab switch ends it.
        row(CLIP, "b2").performLongClick();
        svc.mTabLayout.getTabAt(1).select();
        assertEquals("a tab tap leaves the creation flags", CREATION_FLAGS, svc.mFloatingViewParams.flags & CREATION_FLAGS);
        assertEquals(View.GONE, svc.mRecyclerView.getVisibility()); assertEquals(View.VISIBLE, svc.mNoteRecyclerView.getVisibility());
        assertFalse(svc.mAdapter.isSelectionMode());
        // On the notes tab both unlocked notes are selected and deleted; the clipboard entry
        // selected before the tab switch is untouched.
        row(NOTES, "n1").performLongClick(); row(NOTES, "n2").performClick();
        button(R.id.btnDelete);
        assertNull(storedNote("n1")); assertNull(storedNote("n2"));
        assertNotNull(stored("b2"));
    }

    @Test
    public void dragBeyondThresholdMovesWindowAndSettingsButtonOpensSettings() throws Exception {
        start(0, 0);
        View w = svc.mFloatingView;
        lay(w); // wider than its three header icons, leaving the header's left end free to drag by
        // Down at (5,5), then a move 8 px right and 5 up stays within the drag threshold and
        // leaves x at 0.
        touch(w, ACTION_DOWN, 5, 5);
        touch(w, ACTION_MOVE, 13, 0);
        assertEquals(0, svc.mFloatingViewParams.x);
        // The move to (85,45) is 80 right and 40 down from the down point, so x goes from 0 to 80
        // and y ends at 140; the up event is consumed.
        touch(w, ACTION_MOVE, 85, 45);
        assertTrue(touch(w, ACTION_UP, 85, 45));
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
        assertEquals(80, p.x); assertEquals(140, p.y);
        button(R.id.btnSettings);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void minimizeShowsBubbleThatDragsLongPressRecordsAndTapRestores() throws Exception {
        // Saved bubble position that the bubble window is placed at.
        prefs.edit().putInt("bubble_x", 40).putInt("bubble_y", 150).commit();
        start(0, 0);
        button(R.id.btnMinimize);
        assertTrue(windows().isEmpty());
        // The bubble service is built from the intent that minimize started.
        ServiceController<BubbleService> bc = Robolectric.buildService(BubbleService.class, shadowOf(app).getNextStartedService()).create();
        BubbleService bubble = bc.get();
        View b = bubble.mBubbleView;
        assertTrue(windows().contains(b));
        assertEquals(40, bubble.mBubbleViewParams.x); assertEquals(150, bubble.mBubbleViewParams.y);
        // A drag 30 right and 50 down moves the bubble from (40,150) to (70,200), stored back to
        // the preferences on release.
        touch(b, ACTION_DOWN, 100, 100); touch(b, ACTION_MOVE, 130, 150); touch(b, ACTION_UP, 130, 150);
        assertEquals(70, prefs.getInt("bubble_x", 0)); assertEquals(200, prefs.getInt("bubble_y", 0));
        longPress(b);
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast());
        String link = "https://example.com/b";
        // The link is padded with spaces; the recorded item is found by the trimmed text and typed
        // 1.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", " " + link + " "));
        longPress(b);
        waitFor(() -> shown(link) != null);
        assertEquals(1, shown(link).getType());
        assertTrue(ShadowLog.getLogsForTag("BubbleService").stream().anyMatch(l -> l.msg.startsWith("Received"))); // it listens
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(link))); // copied text stays out of the log
        // Long presses record text without starting any service.
        assertNull(shadowOf(app).getNextStartedService());
        // A tap without movement restores the window, and the bubble stops itself.
        touch(b, ACTION_DOWN, 0, 0); touch(b, ACTION_UP, 0, 0);
        assertEquals(FloatingWindowService.class.getName(), nextService());
        assertTrue(shadowOf(bubble).isStoppedBySelf());
        bc.destroy();
        assertFalse(windows().contains(b));
        // A second start on the same service builds a new window.
        ctl.startCommand(0, 2);
        assertTrue(windows().contains(svc.mFloatingView));
        row(CLIP, link).performLongClick();
        button(R.id.btnDelete); // the rebuilt window's buttons do what the first one's did
        assertNull(stored(link));
    }

    @Test
    public void stopButtonAndNotificationStopEndWindowBubbleFlagAndNotification() throws Exception {
        // Route 0 stops through the window's stop button, route 1 through the notification's Stop
        // action; each route begins with a fresh start.
        for (int route = 0; route < 2; route++) {
            start(0, 0);
            ServiceController<BubbleService> bc = Robolectric.buildService(BubbleService.class).create();
            assertNotNull(nm().getNotification(1));
            if (route == 0) {
                button(R.id.btnStop);
            } else {
                // A broadcast with an unrelated action leaves the service running.
                new StopClipboardReceiver().onReceive(app, new Intent("other"));
                assertTrue(running());
                // Sends the action's PendingIntent; idle then runs the main looper so the stop is
                // handled.
                nm().getNotification(1).actions[0].actionIntent.send();
                idle();
            }
            assertFalse(running());
            assertTrue(shadowOf(svc).isStoppedBySelf());
            assertTrue(shadowOf(bc.get()).isStoppedBySelf());
            assertNull(nm().getNotification(1));
            // Destroyed here and ctl cleared, so tearDown has nothing left to destroy.
            ctl.destroy(); bc.destroy(); ctl = null;
            assertTrue(windows().isEmpty());
        }
        // Toggling the setting off and on after both stops checks that no notification comes back.
        prefs.edit().putBoolean("notification_show", false).commit();
        prefs.edit().putBoolean("notification_show", true).commit();
        assertNull("a stopped window posts no notification", nm().getNotification(1));
    }

    @Test
    public void copySettingsSilenceVibrateAndMinimizeOrClose() throws Exception {
        item("alpha", false, null); item("beta", false, null);
        // No toast, vibrate on copy, and minimize after copying.
        prefs.edit().putBoolean("message_on_copy", false).putBoolean("vibrate_on_copy", true).putString("when_copied_action", "minimize").commit();
        start(2, 0);
        click(CLIP, "alpha", R.id.copy_button);
        assertEquals("alpha", clip());
        assertFalse(ShadowToast.showedToast("Copied: alpha"));
        // The vibrator shadow records a 100 ms vibration.
        assertEquals(100, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertNull(svc.mFloatingView);
        assertEquals(BubbleService.class.getName(), nextService());
        prefs.edit().putString("when_copied_action", "close").commit();
        // Restarts the window so the close setting can be tried on a second copy.
        ctl.startCommand(0, 2);
        click(CLIP, "beta", R.id.copy_button);
        assertEquals("beta", clip());
        assertFalse(running()); assertTrue(shadowOf(svc).isStoppedBySelf());
    }

    @Test
    public void autoDeleteDropsExpiredUnlockedEntriesAndDatesNewOnesBySetting() throws Exception {
        // expired gets the clock value from before its insert, a minute in the past, as its
        // deletion time; kept has the same past time but is locked.
        item("expired", false, clock); item("kept", true, clock);
        prefs.edit().putString("auto_delete", "1_month").commit();
        start(2, 0);
        // After a broadcast is recorded, the expired unlocked row is gone while the locked one
        // stays.
        send("month", 0);
        assertNull(stored("expired")); assertNotNull(stored("kept"));
        // 1_month is 30 days of 86400000 ms each from now, checked within 5 seconds.
        assertEquals(System.currentTimeMillis() + 30L * 86_400_000, stored("month").deletionTimestamp, 5_000);
        prefs.edit().putString("auto_delete", "never").commit();
        send("forever", 0);
        // The never setting stores no deletion time.
        assertNull(stored("forever").deletionTimestamp);
    }

    // A locked row refuses delete; unlocked again, it deletes.
    void lockGuardsDelete(boolean notes, String c) throws Exception {
        // Note rows and clipboard rows use different ids for their lock and delete buttons.
        int lock = notes ? R.id.lock_icon : R.id.lock_button, del = notes ? R.id.delete_icon : R.id.delete_button;
        click(notes, c, lock);
        // The lock reaches the row asynchronously, so the test waits for the delete button to
        // disable before trying it.
        waitFor(() -> !row(notes, c).findViewById(del).isEnabled());
        click(notes, c, del);
        assertNotNull(notes ? storedNote(c) : stored(c));
        click(notes, c, lock);
        waitFor(() -> row(notes, c).findViewById(del).isEnabled());
        click(notes, c, del);
        assertNull(notes ? storedNote(c) : stored(c));
    }

    // The running flag, then the start; waits for the lists to show what the database holds.
    void start(int items, int notes) throws Exception {
        // The flag is set first because a start with it off makes the service stop itself, as the
        // first test checks.
        ServiceStateUtil.setClipboardServiceRunning(app, true);
        ctl = Robolectric.buildService(FloatingWindowService.class).create().startCommand(0, 1);
        svc = ctl.get();
        // Waiting on both in-memory lists covers the service's asynchronous load from the
        // database.
        waitFor(() -> svc.capturedItems.size() == items && svc.capturedNotes.size() == notes);
    }

    void item(String c, boolean locked, Long deletion) throws Exception {
        // Each seeded entry gets title t and type 0.
        long t = clock += 1000;
        background(() -> db.clipboardDao().insert(new ClipboardEntry("t", c, t, 0, locked, deletion)));
    }

    void note(String c) throws Exception {
        long t = clock += 1000;
        background(() -> db.noteDao().insert(new NoteEntry("Note " + c, c, t, false)));
    }

    // Database reads wait until the service's database thread has run all it was given.
    ClipboardEntry stored(String c) throws Exception {
        drain();
        return background(() -> db.clipboardDao().getClipboardEntryByContent(c));
    }

    NoteEntry storedNote(String c) throws Exception {
        drain();
        // Notes are matched by content through the export list; null when none matches.
        return background(() -> db.noteDao().getAllNotesForExport()).stream().filter(n -> n.content.equals(c)).findFirst().orElse(null);
    }

    void drain() throws Exception {
        // executorService is private, so it is read by reflection.
        Field f = FloatingWindowService.class.getDeclaredField("executorService");
        // An empty task is queued and its future awaited, blocking the test until the executor
        // reaches that task.
        f.setAccessible(true);
        ((ExecutorService) f.get(svc)).submit(() -> { }).get();
    }

    /**
     * Reads the service's in-memory list, not the database; null when no shown item has that
     * content.
     */
    FloatingClipboardItem shown(String c) { return svc.capturedItems.stream().filter(i -> i.getContent().equals(c)).findFirst().orElse(null); }

    NoteEntry shownNote(String c) { return svc.capturedNotes.stream().filter(n -> n.content.equals(c)).findFirst().orElse(null); }

    void send(String text, Integer type) {
        // The type extra is added only when given, so a null type exercises the receiver's
        // default.
        Intent i = new Intent(FloatingWindowService.ACTION_NEW_CLIPBOARD_ITEM).putExtra("content", text);
        if (type != null) i.putExtra("type", type);
        LocalBroadcastManager.getInstance(app).sendBroadcast(i);
        // Running the main looper delivers the local broadcast to the service's receiver.
        idle();
    }

    // Nothing lays the window out here: lay out the list, then find the row showing c.
    View row(boolean notes, String c) {
        RecyclerView rv = notes ? svc.mNoteRecyclerView : svc.mRecyclerView;
        // Measuring and laying out gives the RecyclerView its child rows.
        lay(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Clipboard rows are matched by their details_preview text, note rows by content_view.
            if (((TextView) r.findViewById(notes ? R.id.content_view : R.id.details_preview)).getText().toString().equals(c)) return r;
        }
        throw new AssertionError("no row " + c);
    }

    void click(boolean notes, String c, int id) { row(notes, c).findViewById(id).performClick(); idle(); }

    View view(int id) { return svc.mFloatingView.findViewById(id); }

    void button(int id) { view(id).performClick(); idle(); }

    void longPress(View v) {
        touch(v, ACTION_DOWN, 0, 0);
        // Advancing the main looper by the long-press timeout while the finger is down lets the
        // long press fire before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout()));
        touch(v, ACTION_UP, 0, 0);
        idle();
    }

    /**
     * Consumes the next started activity, which must be a send intent, and returns its text.
     */
    String shared() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        return i.getStringExtra(Intent.EXTRA_TEXT);
    }

    String nextService() { return shadowOf(app).getNextStartedService().getComponent().getClassName(); }

    boolean running() { return ServiceStateUtil.isClipboardServiceRunning(app); }

    String clip() { return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString(); }

    /**
     * All views currently added through the window manager, as its shadow tracks them.
     */
    List<View> windows() { return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews(); }

    ShadowNotificationManager nm() { return shadowOf(app.getSystemService(NotificationManager.class)); }

    /**
     * The date title pattern, formatted in the default locale: day, full month name and year, then
     * 12-hour time with its AM/PM marker.
     */
    static String title(long t) { return new SimpleDateFormat("dd MMMM, yyyy | hh:mm a", Locale.getDefault()).format(new Date(t)); }

    /**
     * Builds an event with down and event time 0 and no meta state, and returns whether the view
     * consumed it.
     */
    static boolean touch(View v, int action, float x, float y) { return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)); }

    static void lay(View v) {
        // An exact 8000 px square is large enough to lay out every row of these short lists and
        // the whole window.
        int size = View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY);
        v.measure(size, size);
        v.layout(0, 0, 8000, 8000);
    }

    /**
     * Runs everything queued on the main looper.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
}
