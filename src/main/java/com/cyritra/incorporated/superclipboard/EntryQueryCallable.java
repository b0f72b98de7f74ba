/*
 * Runs a prepared Room query against the database of one of two DAO implementations and turns
 * every row into an entity, so one Callable class serves both tables. kind 0 expects a
 * ClipboardDao_Impl source and builds ClipboardEntry objects from seven named columns; any other
 * kind expects a NoteDao_Impl and builds NoteEntry objects from five. call() returns a raw
 * ArrayList, empty when no rows match, and closes the cursor on every path, while the query itself
 * is released only in finalize().
 */
package com.cyritra.incorporated.superclipboard;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class EntryQueryCallable
        implements Callable {

        /**
         * 0 selects the clipboard mapping and any other value the note mapping; source must be the
         * matching DAO or the cast in call() throws ClassCastException.
         */
        public final int kind;

        public final Object source;

        public final RoomSQLiteQuery query;

        public EntryQueryCallable(
                @NonNull Object source,
                @NonNull RoomSQLiteQuery query,
                int kind) {

                this.kind = kind;

                this.source = source;

                this.query = query;
        }

        @Override
        public final Object call() {

                switch (kind) {

                        case 0 -> {

                                ClipboardDao_Impl dao = (ClipboardDao_Impl) source;

                                // The cursor comes from the DAO's own database field, and no
                                // cancellation signal is given.
                                Cursor cursor = DBUtil
                                        .query(dao.database, query, false,
                                                null);

                                // The column lookups sit inside try so that a missing column,
                                // which makes getColumnIndexOrThrow throw, still closes the
                                // cursor.
                                try {
                                        // Indices are found by name once per call, so the select
                                        // order does not matter, but all seven names must be in
                                        // the result.
                                        int idColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "id");

                                        int titleColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "title");

                                        int contentColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "content");

                                        int timestampColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "timestamp");

                                        int typeColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "type");

                                        int lockedColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "is_locked");

                                        int deletionTimestampColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "deletion_timestamp");

                                        // Presized to the row count; a query with no rows returns
                                        // an empty list, never null.
                                        ArrayList list = new ArrayList(cursor.getCount());

                                        while (cursor.moveToNext()) {

                                                // SQL NULL in title or content stays a Java null
                                                // rather than being read with getString.
                                                String title = null;

                                                if (!cursor.isNull(titleColumn)) {

                                                        title = cursor.getString(titleColumn);
                                                }

                                                String content = null;

                                                if (!cursor.isNull(contentColumn)) {

                                                        content = cursor.getString(contentColumn);
                                                }

                                                long timestamp = cursor.getLong(timestampColumn);

                                                int type = cursor.getInt(typeColumn);

                                                // Any non-zero value counts as locked; e.g. 1 gives
                                                // true and 0 gives false.
                                                boolean isLocked = cursor.getInt(lockedColumn) != 0;

                                                // Boxed so that a NULL deletion_timestamp stays null
                                                // instead of turning into 0.
                                                Long deletionTimestamp = null;

                                                if (!cursor.isNull(deletionTimestampColumn)) {

                                                        deletionTimestamp = cursor.getLong(deletionTimestampColumn);
                                                }

                                                ClipboardEntry entry =
                                                        new ClipboardEntry(
                                                                title, content, timestamp,
                                                                type, isLocked, deletionTimestamp);

                                                // Set after construction because the constructor
                                                // takes no id.
                                                entry.id = cursor.getLong(idColumn);

                                                list.add(entry);
                                        }

                                        return list;

                                } finally {

                                        // Also runs after return list, so the list handed back is
                                        // complete and the cursor is closed.
                                        cursor.close();
                                }
                        }

                        // Note mapping: no type or deletion timestamp, and any source other than
                        // NoteDao_Impl throws ClassCastException at the cast.
                        default -> {

                                NoteDao_Impl dao =
                                        (NoteDao_Impl) source;

                                Cursor cursor = DBUtil
                                        .query(dao.database, query, false,
                                                null);

                                try {
                                        // Same name-based lookup inside try, with five required
                                        // columns.
                                        int idColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "id");

                                        int titleColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "title");

                                        int contentColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "content");

                                        int timestampColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "timestamp");

                                        int lockedColumn =
                                                CursorUtil.getColumnIndexOrThrow(cursor,
                                                        "is_locked");

                                        ArrayList list = new ArrayList(cursor.getCount());

                                        while (cursor.moveToNext()) {

                                                String title = null;

                                                if (!cursor.isNull(titleColumn)) {

                                                        title = cursor.getString(titleColumn);
                                                }

                                                String content = null;

                                                if (!cursor.isNull(contentColumn)) {

                                                        content = cursor.getString(contentColumn);
                                                }

                                                long timestamp = cursor.getLong(timestampColumn);

                                                // Same rule as the clipboard branch: non-zero means
                                                // locked.
                                                boolean isLocked = cursor.getInt(lockedColumn) != 0;

                                                NoteEntry note =
                                                        new NoteEntry(
                                                                title, content, timestamp,
                                                                isLocked);

                                                // The id column is read last and set on the note the
                                                // same way as for clipboard entries.
                                                note.id = cursor.getLong(idColumn);

                                                list.add(note);
                                        }

                                        return list;

                                } finally {

                                        cursor.close();
                                }
                        }
                }
        }

        /**
         * call() leaves the query alone; whatever the kind, it is released here when this callable
         * is finalized.
         */
        @Override
        public final void finalize() {

                switch (kind) {

                        case 0 -> query.release();

                        default -> query.release();
                }
        }
}
