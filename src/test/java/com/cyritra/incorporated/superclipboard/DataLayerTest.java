/*
 * Robolectric tests of both DAOs. Each test starts on a fresh database created in setUp, and every
 * query and write goes through TestSupport.background, so none of them runs on the test's own
 * thread. The tests cover clipboard lookup, update and delete; expiry that spares locked or
 * unexpired rows; note insert, update and delete, with lists ordered newest first; and the
 * LiveData lists, read by observing until the first value arrives.
 */
package com.cyritra.incorporated.superclipboard;

import static com.cyritra.incorporated.superclipboard.TestSupport.background;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private ClipboardDao clips;
    private NoteDao notes;

    @Before
    public void setUp() throws Exception {
        // A new database for each test, so rows and ids never carry over from another test.
        AppDatabase db = TestSupport.freshDatabase();
        clips = db.clipboardDao();
        notes = db.noteDao();
    }

    /**
     * Inserts, then reads the row back by its content to get the id Room assigned; each content
     * within one test must therefore be different. The stored title is "t " plus the content.
     */
    private ClipboardEntry clip(String content, long time, boolean locked, Long deletion) throws Exception {
        background(() -> clips.insert(new ClipboardEntry("t " + content, content, time, 0, locked, deletion)));
        return background(() -> clips.getClipboardEntryByContent(content));
    }

    @Test
    public void clipboardEntriesAreFoundUpdatedAndDeleted() throws Exception {
        ClipboardEntry first = clip("alpha", 1000, false, 5000L);
        ClipboardEntry second = clip("beta", 2000, true, null);
        clip("gamma", 3000, false, null);
        assertEquals("t alpha", first.getTitle());
        // deletionTimestamp is a nullable Long: 5000 stays as given, and null is how "never" is
        // written below.
        assertEquals(Long.valueOf(5000), first.deletionTimestamp);
        assertTrue(second.isLocked());
        assertNull(background(() -> clips.getClipboardEntryByContent("missing")));
        assertEquals("beta", background(() -> clips.getClipboardEntryById(second.getId())).getContent());

        second.setContent("beta 2");
        second.setLocked(false);
        // update rewrites both the changed content and the cleared lock.
        background(() -> clips.update(second));
        ClipboardEntry updated = background(() -> clips.getClipboardEntryById(second.getId()));
        assertEquals("beta 2", updated.getContent());
        assertTrue(!updated.isLocked());

        // After gamma is deleted by content and alpha by id, only the updated beta row is left.
        background(() -> clips.deleteByContent("gamma"));
        background(() -> clips.deleteByIds(Arrays.asList(first.getId())));
        List<ClipboardEntry> left = background(() -> clips.getAllEntriesForExport());
        assertEquals(1, left.size());
        assertEquals("beta 2", left.get(0).getContent());
    }

    @Test
    public void expiryDeleteRemovesOnlyUnlockedPassedEntries() throws Exception {
        // With a cutoff of 500, "expired" (100, unlocked) is removed; "expired but locked", "not
        // yet" (1000) and "never" (null) stay, listed newest first as times 4, 3 and 2.
        clip("expired", 1, false, 100L);
        clip("expired but locked", 2, true, 100L);
        clip("not yet", 3, false, 1000L);
        clip("never", 4, false, null);
        background(() -> clips.deleteExpiredItems(500));
        List<String> left = new ArrayList<>();
        for (ClipboardEntry entry : background(() -> clips.getAllEntriesForExport())) {
            left.add(entry.getContent());
        }
        assertEquals(Arrays.asList("never", "not yet", "expired but locked"), left);
    }

    @Test
    public void notesAreInsertedUpdatedAndDeleted() throws Exception {
        for (int i = 1; i <= 4; i++) {
            // Timestamps 1000 to 4000, and only note 2 is locked.
            NoteEntry note = new NoteEntry("note " + i, "text " + i, i * 1000L, i == 2);
            background(() -> notes.insert(note));
        }
        List<NoteEntry> all = background(() -> notes.getAllNotesForExport());
        // Newest first, so all.get(2) is note 2, the locked one.
        assertEquals(Arrays.asList("note 4", "note 3", "note 2", "note 1"), titles(all));
        NoteEntry locked = background(() -> notes.getNoteById(all.get(2).getId()));
        assertTrue(locked.isLocked());

        locked.setTitle("renamed");
        locked.setLocked(false);
        background(() -> notes.update(locked));
        assertEquals("renamed", background(() -> notes.getNoteById(locked.getId())).getTitle());

        // Note 4 is deleted by entity and notes 3 and 1 by id, which leaves only the renamed note
        // 2.
        background(() -> notes.delete(all.get(0)));
        background(() -> notes.deleteByIds(Arrays.asList(all.get(1).getId(), all.get(3).getId())));
        assertEquals(Arrays.asList("renamed"), titles(background(() -> notes.getAllNotesForExport())));
    }

    @Test
    public void liveListsComeNewestFirst() throws Exception {
        clip("older", 1000, false, null);
        clip("newer", 2000, false, null);
        background(() -> notes.insert(new NoteEntry("old note", "a", 10, false)));
        background(() -> notes.insert(new NoteEntry("new note", "b", 20, false)));
        // Both lists are read through observe, because LiveData delivers asynchronously.
        List<ClipboardEntry> liveClips = observe(clips.getAllClipboardEntries());
        List<NoteEntry> liveNotes = observe(notes.getAllNotes());
        assertEquals("newer", liveClips.get(0).getContent());
        assertEquals(Arrays.asList("new note", "old note"), titles(liveNotes));
    }

    /**
     * observeForever needs no lifecycle owner. waitFor blocks until at least one value has
     * arrived, the observer is removed so it does not outlive the call, and the latest value seen
     * is returned.
     */
    private static <T> List<T> observe(LiveData<List<T>> live) throws InterruptedException {
        List<List<T>> seen = new ArrayList<>();
        Observer<List<T>> observer = seen::add;
        live.observeForever(observer);
        TestSupport.waitFor(() -> !seen.isEmpty());
        live.removeObserver(observer);
        return seen.get(seen.size() - 1);
    }

    private static List<String> titles(List<NoteEntry> list) {
        List<String> titles = new ArrayList<>();
        for (NoteEntry note : list) {
            titles.add(note.getTitle());
        }
        return titles;
    }
}
