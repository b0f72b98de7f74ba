/*
 * Declares Room queries for the notes table: a LiveData stream and a blocking list, both newest
 * first, plus a lookup by id, inserts, updates and several kinds of delete.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Data Access Object for the notes table.
 */
@Dao
public interface NoteDao {

    // Returns all notes, newest first, as LiveData
    @Query("SELECT * FROM notes ORDER BY timestamp DESC")
    LiveData<List<NoteEntry>> getAllNotes();

    // Synchronous fetch of all notes, newest first
    @Query("SELECT * FROM notes ORDER BY timestamp DESC")
    List<NoteEntry> getAllNotesForExport();

    @Query("SELECT * FROM notes WHERE id = :id")
    NoteEntry getNoteById(long id);

    /**
     * IGNORE makes an insert that conflicts with an existing key a silent no-op rather than an
     * error or a replacement.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(NoteEntry note);

    @Update
    void update(NoteEntry note);

    @Delete
    void delete(NoteEntry note);

    @Query("DELETE FROM notes WHERE id = :noteId")
    void deleteNoteById(int noteId);

    /**
     * Removes every row whose id is in the list; an empty list deletes nothing.
     */
    @Query("DELETE FROM notes WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    @Query("DELETE FROM notes")
    void deleteAllNotes();
}
