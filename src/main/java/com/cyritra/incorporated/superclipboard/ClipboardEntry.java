/*
 * One row of clipboard_items, holding the recorded text with its title, time, type, lock flag and
 * optional deletion time. Room sets id on insert, and is_locked together with deletion_timestamp
 * decides whether deleteExpiredItems removes the row.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One recorded clipboard text. deletionTimestamp is null for entries that are never auto-deleted.
 */
@Entity(tableName = "clipboard_items")
public class ClipboardEntry {
    /**
     * With autoGenerate, an id of 0 counts as unset, so SQLite assigns the next id when a new
     * entry is inserted.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String title;
    public String content;
    public long timestamp;
    public int type;
    /**
     * deleteExpiredItems never removes a locked entry, whatever its deletion time.
     */
    @ColumnInfo(name = "is_locked")
    public boolean isLocked;
    /**
     * Boxed so the column can hold NULL; the row becomes eligible once this time is at or before
     * the now passed to deleteExpiredItems.
     */
    @ColumnInfo(name = "deletion_timestamp")
    public Long deletionTimestamp;

    public ClipboardEntry(String title, String content, long timestamp, int type, boolean isLocked, Long deletionTimestamp) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.type = type;
        this.isLocked = isLocked;
        this.deletionTimestamp = deletionTimestamp;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setDeletionTimestamp(Long deletionTimestamp) {
        this.deletionTimestamp = deletionTimestamp;
    }
}
