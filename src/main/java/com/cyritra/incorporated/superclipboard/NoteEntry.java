package com.cyritra.incorporated.superclipboard;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One note of the Notes tab.
 */
@Entity(tableName = "notes")
public class NoteEntry {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String title;
    public String content;
    public long timestamp;
    @ColumnInfo(name = "is_locked")
    public boolean isLocked;

    /**
     * id is left out because Room assigns it, and the DAO reads set it.
     */
    public NoteEntry(String title, String content, long timestamp, boolean isLocked) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.isLocked = isLocked;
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

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }
}
