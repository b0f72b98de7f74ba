package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Data Access Object for the clipboard_items table.
 */
@Dao
public interface ClipboardDao {

    // Returns all entries, newest first, as LiveData
    @Query("SELECT * FROM clipboard_items ORDER BY timestamp DESC")
    LiveData<List<ClipboardEntry>> getAllClipboardEntries();

    // Synchronous fetch of all entries, newest first
    @Query("SELECT * FROM clipboard_items ORDER BY timestamp DESC")
    List<ClipboardEntry> getAllEntriesForExport();

    @Query("SELECT * FROM clipboard_items WHERE content = :content LIMIT 1")
    ClipboardEntry getClipboardEntryByContent(String content);

    @Query("SELECT * FROM clipboard_items WHERE id = :id")
    ClipboardEntry getClipboardEntryById(long id);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(ClipboardEntry entry);

    @Update
    void update(ClipboardEntry entry);

    @Query("DELETE FROM clipboard_items WHERE content = :content")
    void deleteByContent(String content);

    @Query("DELETE FROM clipboard_items WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    // Removes the unlocked entries whose deletion time has passed
    @Query("DELETE FROM clipboard_items WHERE deletion_timestamp IS NOT NULL AND deletion_timestamp <= :now AND is_locked = 0")
    void deleteExpiredItems(long now);
}
