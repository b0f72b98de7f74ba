/*
 * Binds an object to one of eight Room INSERT statements chosen by kind: clipboard items, notes,
 * and six WorkManager tables (Dependency, Preference, SystemIdInfo, WorkName, WorkProgress,
 * WorkTag). createQuery() gives the SQL and bind() fills its ? placeholders in the same order, so
 * a branch and its query must change together. The value handed to bind() must be of the type its
 * branch casts to or a ClassCastException follows. Conflicts are skipped with OR IGNORE for five
 * of the tables and resolved with OR REPLACE for Preference, SystemIdInfo and WorkProgress.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.Data;
import androidx.work.impl.model.Dependency;
import androidx.work.impl.model.Preference;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkName;
import androidx.work.impl.model.WorkProgress;
import androidx.work.impl.model.WorkTag;

public final class RoomInsertionAdapter
        extends
        EntityInsertionAdapter {

        /**
         * 0 clipboard item, 1 note, 2 Dependency, 3 Preference, 4 SystemIdInfo, 5 WorkName, 6
         * WorkProgress; any other value, including negative ones, is treated as WorkTag.
         */
        public final int kind;

        public RoomInsertionAdapter(@NonNull RoomDatabase db, int kind) {

                super(db);

                this.kind = kind;
        }

        @Override
        public final void bind(
                @NonNull SupportSQLiteStatement stmt,
                @NonNull Object value) {

                switch (kind) {

                        case 0 -> {
                                ClipboardEntry entry =
                                        (ClipboardEntry) value;

                                // The id feeds nullif(?, 0) in the query, so an id of 0 is
                                // inserted as NULL and any other id, e.g. 42, is inserted as
                                // given.
                                stmt.bindLong(1, entry.id);

                                // Nullable text goes in as SQL NULL; the seven binds follow the
                                // query's column order.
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

                                // timestamp and type are bound as integers with no null case.
                                stmt.bindLong(4, entry.timestamp);

                                stmt.bindLong(5, entry.type);

                                // Stored as 1 when locked and 0 otherwise, the encoding
                                // EntryQueryCallable turns back with != 0.
                                stmt.bindLong(
                                        6, entry.isLocked ? 1 : 0);

                                // A missing deletion timestamp is stored as NULL.
                                if (entry.deletionTimestamp == null) {

                                        stmt.bindNull(7);
                                } else {

                                        stmt.bindLong(
                                                7, entry.deletionTimestamp);
                                }
                        }

                        case 1 -> {
                                NoteEntry note = (NoteEntry) value;

                                // Same nullif(?, 0) handling of the id as for clipboard items;
                                // notes bind five values and have no type or deletion timestamp.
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

                                stmt.bindLong(
                                        5, note.isLocked ? 1 : 0);
                        }

                        case 2 -> {
                                Dependency dependency = (Dependency) value;

                                // Both ids of the dependency pair are written as NULL when absent.
                                if (dependency.getWorkSpecId() == null) {

                                        stmt.bindNull(1);
                                } else {

                                        stmt.bindString(1, dependency.getWorkSpecId());
                                }

                                if (dependency.getPrerequisiteId() == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindString(2, dependency.getPrerequisiteId());
                                }
                        }

                        case 3 -> {
                                Preference preference = (Preference) value;

                                if (preference.getKey() == null) {

                                        stmt.bindNull(1);
                                } else {

                                        stmt.bindString(1, preference.getKey());
                                }

                                // A null value is stored as NULL in long_value; otherwise the
                                // boxed value is unboxed into bindLong.
                                if (preference.getValue() == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindLong(2, preference.getValue());
                                }
                        }

                        case 4 -> {
                                SystemIdInfo info =
                                        (SystemIdInfo) value;

                                // Bound in the query's order, work_spec_id, generation, system_id;
                                // only work_spec_id has a null case.
                                if (info.workSpecId == null) {

                                        stmt.bindNull(1);
                                } else {

                                        stmt.bindString(1, info.workSpecId);
                                }

                                stmt.bindLong(2, info.getGeneration());

                                stmt.bindLong(3, info.systemId);
                        }

                        case 5 -> {
                                WorkName workName = (WorkName) value;

                                // name first, then work_spec_id, each written as NULL when absent.
                                if (workName.getName() == null) {

                                        stmt.bindNull(1);
                                } else {

                                        stmt.bindString(1, workName.getName());
                                }

                                if (workName.getWorkSpecId() == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindString(2, workName.getWorkSpecId());
                                }
                        }

                        case 6 -> {
                                WorkProgress progress = (WorkProgress) value;

                                stmt.bindString(1, progress.getWorkSpecId());

                                // The progress Data is serialized to bytes by
                                // Data.toByteArrayInternal and stored as a blob; if that yields
                                // null, NULL is stored.
                                final byte[] progressBytes = Data.toByteArrayInternal(progress.getProgress());

                                if (progressBytes == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindBlob(2, progressBytes);
                                }
                        }

                        default -> {
                                WorkTag tag = (WorkTag) value;

                                // tag is column 1 and work_spec_id column 2, each NULL when
                                // absent.
                                if (tag.getTag() == null) {

                                        stmt.bindNull(1);
                                } else {

                                        stmt.bindString(1, tag.getTag());
                                }

                                if (tag.getWorkSpecId() == null) {

                                        stmt.bindNull(2);
                                } else {

                                        stmt.bindString(2, tag.getWorkSpecId());
                                }
                        }
                }
        }

        @Override
        public final @NonNull String createQuery() {

                return switch (kind) {

                        // nullif(?, 0) turns an id of 0 into NULL; OR IGNORE makes a row that
                        // breaks a constraint be skipped without an error, so the insert can
                        // silently do nothing.
                        case 0 ->
                                "INSERT OR IGNORE INTO "
                                        + "`clipboard_items` "
                                        + "(`id`,`title`,`content`,"
                                        + "`timestamp`,`type`,"
                                        + "`is_locked`,"
                                        + "`deletion_timestamp`)"
                                        + " VALUES (nullif(?,"
                                        + " 0),?,?,?,?,?,?)";
                        // Five placeholders, matching kind 1's five binds, with the same nullif
                        // handling of id.
                        case 1 ->
                                "INSERT OR IGNORE INTO `notes`"
                                        + " (`id`,`title`,`content`,"
                                        + "`timestamp`,"
                                        + "`is_locked`)"
                                        + " VALUES (nullif(?, 0)"
                                        + ",?,?,?,?)";
                        // OR IGNORE: a pair that conflicts with an existing row is skipped
                        // silently.
                        case 2 ->
                                "INSERT OR IGNORE INTO "
                                        + "`Dependency` (`work_spec_id`,"
                                        + "`prerequisite_id`) "
                                        + "VALUES (?,?)";
                        // OR REPLACE: a row conflicting on a unique key is deleted before the new
                        // one goes in, so the latest long_value wins.
                        case 3 ->
                                "INSERT OR REPLACE INTO "
                                        + "`Preference` (`key`,"
                                        + "`long_value`) VALUES"
                                        + " (?,?)";
                        // OR REPLACE, so a conflicting row is overwritten with the new generation
                        // and system_id.
                        case 4 ->
                                "INSERT OR REPLACE INTO "
                                        + "`SystemIdInfo` (`work_spec_id`,"
                                        + "`generation`,`system_id`)"
                                        + " VALUES (?,?,?)";
                        // OR IGNORE, so a conflicting name row is left as it was.
                        case 5 ->
                                "INSERT OR IGNORE INTO"
                                        + " `WorkName` (`name`,"
                                        + "`work_spec_id`) VALUES"
                                        + " (?,?)";
                        // OR REPLACE, so writing progress again for a conflicting row replaces the
                        // older blob.
                        case 6 ->
                                "INSERT OR REPLACE INTO"
                                        + " `WorkProgress` (`work_spec_id`"
                                        + ",`progress`) VALUES "
                                        + "(?,?)";
                        // OR IGNORE, as for WorkName.
                        default ->
                                "INSERT OR IGNORE INTO "
                                        + "`WorkTag` (`tag`,"
                                        + "`work_spec_id`) VALUES"
                                        + " (?,?)";
                };
        }
}
