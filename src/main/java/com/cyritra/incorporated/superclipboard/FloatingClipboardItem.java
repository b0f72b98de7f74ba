/*
 * Holds one entry shown in the clipboard or notes lists: title, content, creation time, a type
 * code, ids and a lock flag. It can be built four ways: from raw text, which stamps the current
 * time, detects a link and derives a title; from a NoteEntry, which marks it as a note; from a
 * ClipboardEntry, which copies that entry's stored fields; or from all fields given one by one.
 * After construction only the lock flag and the title can change.
 */
package com.cyritra.incorporated.superclipboard;

import java.util.Date;

public class FloatingClipboardItem {

    private String title;
    private String content;
    private long timestamp;
    /**
     * Holds one of the TYPE_ constants below; the raw-text constructor sets only TYPE_TEXT or
     * TYPE_LINK.
     */
    private int type;
    /**
     * Set from the note's id only by the NoteEntry constructor; every other constructor sets 0.
     */
    private long noteId;
    private long id;
    private boolean isLocked;


    // 画像、リンク、テキストを区別するための定数
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_LINK = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_ARTICLE = 3;
    public static final int TYPE_NOTE = 4;  // Noteタイプ

    /**
     * テキストを受け取って、種類を判定し、先頭50文字をタイトルにするコンストラクタ
     *
     */
    public FloatingClipboardItem(String content) {
        this.content = content;
        this.timestamp = new Date().getTime();
        this.type = determineContentType(content);
        this.noteId = 0;
        this.id = 0;
        // Titles longer than 50 characters are cut and given "...", e.g. 60 characters of content
        // give a 53-character title.
        this.title = content.length() > 50 ? content.substring(0, 50) + "..." : content;
        this.isLocked = false;
    }

    /**
     * NoteEntryからNoteタイプのアイテムを作るコンストラクタ
     *
     */
    public FloatingClipboardItem(NoteEntry noteEntry) {
        this.title = noteEntry.getTitle();
        this.content = noteEntry.getContent();
        this.timestamp = noteEntry.getTimestamp();
        this.type = TYPE_NOTE;
        // Both id fields take the note's id, so getId and getNoteId agree for notes.
        this.noteId = noteEntry.getId();
        this.id = noteEntry.getId();
        this.isLocked = noteEntry.isLocked();
    }

    public FloatingClipboardItem(ClipboardEntry entry) {
        // Delegates to the field constructor, which keeps the entry's stored type and sets noteId
        // to 0.
        this(entry.getTitle(), entry.getContent(), entry.getTimestamp(), entry.getType(), entry.getId(), entry.isLocked());
    }

    public FloatingClipboardItem(String title, String content, long timestamp, int type, long id, boolean isLocked) {
        this.title = title;
        this.content = content;
        this.timestamp = timestamp;
        this.type = type;
        this.noteId = 0; // デフォルト値
        this.id = id;
        this.isLocked = isLocked;
    }

    /**
     * 内容の種類を判定するヘルパーメソッド
     */
    private int determineContentType(String content) {
        // Null or empty text is treated as plain text.
        if (content == null || content.isEmpty()) {
            return TYPE_TEXT;
        }

        // リンク判定
        if (content.matches("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
            return TYPE_LINK;
        }

        return TYPE_TEXT;
    }

    public String getContent() {
        return content;
    }


    public long getId() {
        return id;
    }

    public long getNoteId() {
        return noteId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
