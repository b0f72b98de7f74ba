/*
 * Implements NoteDao over the notes table with ClipboardDao_Impl's static helpers: reads go
 * through list and first, inserts, updates and deletes run in write's transactions, and the shared
 * statements go through execute. Note queries pass kind 1 to the callable, and a change to any of
 * those helpers changes both DAOs.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

/**
 * NoteDao written in the form Room generates; it shares ClipboardDao_Impl's helpers.
 */
public final class NoteDao_Impl implements NoteDao {
    public final RoomDatabase database;
    private final RoomInsertionAdapter insertionAdapter;
    private final RoomDeletionOrUpdateAdapter deletionAdapter;
    private final RoomDeletionOrUpdateAdapter updateAdapter;
    private final SharedQueryStatement deleteByIdStatement;
    private final SharedQueryStatement deleteAllStatement;

    public NoteDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new RoomInsertionAdapter(database, 1);
        // Deletion and update share one adapter class and are told apart by 1 and 2.
        this.deletionAdapter = new RoomDeletionOrUpdateAdapter(database, 1);
        this.updateAdapter = new RoomDeletionOrUpdateAdapter(database, 2);
        this.deleteByIdStatement = new SharedQueryStatement(database, 3);
        this.deleteAllStatement = new SharedQueryStatement(database, 4);
    }

    @Override
    public LiveData<List<NoteEntry>> getAllNotes() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notes ORDER BY timestamp DESC", 0);
        // The LiveData reruns whenever the notes table is invalidated.
        return database.getInvalidationTracker().createLiveData(new String[]{"notes"}, false, new EntryQueryCallable(this, query, 1));
    }

    @Override
    public List<NoteEntry> getAllNotesForExport() {
        return ClipboardDao_Impl.list(this, RoomSQLiteQuery.acquire("SELECT * FROM notes ORDER BY timestamp DESC", 0), 1);
    }

    @Override
    public NoteEntry getNoteById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM notes WHERE id = ?", 1);
        query.bindLong(1, id);
        // Returns null when no note has that id.
        return ClipboardDao_Impl.first(ClipboardDao_Impl.list(this, query, 1));
    }

    @Override
    public void insert(NoteEntry note) {
        ClipboardDao_Impl.write(database, () -> insertionAdapter.insert(note));
    }

    @Override
    public void update(NoteEntry note) {
        ClipboardDao_Impl.write(database, () -> updateAdapter.handle(note));
    }

    @Override
    public void delete(NoteEntry note) {
        ClipboardDao_Impl.write(database, () -> deletionAdapter.handle(note));
    }

    @Override
    public void deleteNoteById(int noteId) {
        // The id is widened to long so execute sees a Long and uses bindLong; an Integer would
        // reach its String cast instead.
        ClipboardDao_Impl.execute(database, deleteByIdStatement, (long) noteId);
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        ClipboardDao_Impl.deleteIn(database, "notes", ids);
    }

    @Override
    public void deleteAllNotes() {
        // No arguments are given, so execute binds nothing and just runs the statement in a
        // transaction.
        ClipboardDao_Impl.execute(database, deleteAllStatement);
    }
}
