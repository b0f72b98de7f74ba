/*
 * Binds an entity to one of three Room statements chosen by kind: an update of a clipboard_items
 * row, a delete from notes by id, or an update of a notes row. createQuery() supplies the SQL and
 * bind() fills its ? placeholders, so each bind branch must match its query's placeholder count
 * and order, and the value passed must be the entity that branch casts to.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class RoomDeletionOrUpdateAdapter extends EntityDeletionOrUpdateAdapter {

        /**
         * 0 is the clipboard update, 1 the note delete, and any other value the note update.
         */
        public final int kind;

        public RoomDeletionOrUpdateAdapter(@NonNull RoomDatabase db, int kind) {

                super(db);

                this.kind = kind;
        }

        @Override
        public final void bind(@NonNull SupportSQLiteStatement stmt, @NonNull Object value) {

                switch (kind) {

                        case 0 -> {

                                ClipboardEntry entry = (ClipboardEntry) value;

                                // Placeholder 1 is SET id and placeholder 8 the WHERE id; both get
                                // entry.id, so the row keeps its id and is found by it.
                                stmt.bindLong(1, entry.id);

                                // A null title or content is written as SQL NULL, overwriting any
                                // stored text.
                                if (entry.title == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindString(2, entry.title);
                                }

                                if (entry.content == null) {

                                        stmt.bindNull(3);
                                } else {

                                        stmt.bindString(3, entry.content);
                                }

                                stmt.bindLong(4, entry.timestamp);
                                stmt.bindLong(5, entry.type);
                                // Stored as 1 for locked and 0 otherwise.
                                stmt.bindLong(6, entry.isLocked ? 1 : 0);

                                // A null deletion timestamp writes NULL, clearing any earlier one
                                // in the row.
                                if (entry.deletionTimestamp == null) {

                                        stmt.bindNull(7);
                                } else {

                                        stmt.bindLong(7, entry.deletionTimestamp);
                                }

                                stmt.bindLong(8, entry.id);
                        }

                        case 1 -> {

                                NoteEntry note = (NoteEntry) value;

                                // The delete has a single placeholder, so only the id is bound and
                                // the other fields are ignored.
                                stmt.bindLong(1, note.id);
                        }

                        default -> {

                                NoteEntry note = (NoteEntry) value;

                                stmt.bindLong(1, note.id);

                                if (note.title == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindString(2, note.title);
                                }

                                if (note.content == null) {

                                        stmt.bindNull(3);
                                } else {

                                        stmt.bindString(3, note.content);
                                }

                                stmt.bindLong(4, note.timestamp);
                                stmt.bindLong(5, note.isLocked ? 1 : 0);
                                // Placeholder 6 is the WHERE id, bound from the same note.id as
                                // placeholder 1.
                                stmt.bindLong(6, note.id);
                        }
                }
        }

        @Override
        public final @NonNull String createQuery() {

                return switch (kind) {

                        // OR ABORT makes a constraint violation fail the statement with an error
                        // and undo its changes, instead of skipping the row.
                        case 0 ->
                                "UPDATE OR ABORT `clipboard_items` SET `id` = ?,`title` = ?,"
                                        + "`content` = ?,`timestamp` = ?,`type` = ?,"
                                        + "`is_locked` = ?,`deletion_timestamp` = ?"
                                        + " WHERE `id` = ?";

                        case 1 ->
                                "DELETE FROM `notes` WHERE `id` = ?";

                        default ->
                                "UPDATE OR ABORT `notes` SET `id` = ?,`title` = ?,`content` = ?,`timestamp` = ?,`is_locked` = ? WHERE `id` = ?";
                };
        }
}
