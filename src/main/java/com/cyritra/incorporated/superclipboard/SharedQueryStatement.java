/*
 * Supplies the SQL for one of twenty-five reusable Room statements, picked by kind, over
 * clipboard_items, notes and WorkManager tables. Room's SharedSQLiteStatement compiles this text
 * and reuses the compiled statement, and callers bind the ? placeholders in order, so kind fixes
 * both the statement and the count and order of its arguments; e.g. kind 10 takes the new
 * next_schedule_time_override value first and the id second.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SharedQueryStatement
        extends SharedSQLiteStatement {

        /**
         * 0 to 23 each pick one statement; every other value selects the worktag delete.
         */
        public final int kind;

        public SharedQueryStatement(@NonNull final RoomDatabase database, final int kind) {

                super(database);

                this.kind = kind;
        }

        @NonNull
        @Override
        public final String createQuery() {

                return switch (kind) {

                        // Removes every clipboard row whose content equals the bound text, locked
                        // rows included.
                        case 0 ->
                                "DELETE FROM clipboard_items WHERE content = ?";

                        // No WHERE clause: empties clipboard_items, locked rows included.
                        case 1 ->
                                "DELETE FROM clipboard_items";

                        // One argument, a cutoff in deletion_timestamp's units; e.g. cutoff 1000
                        // removes an unlocked row stamped 900, keeps one stamped 1100, and never
                        // touches a NULL stamp or a locked row.
                        case 2 ->
                                "DELETE FROM clipboard_items WHERE "
                                        + "deletion_timestamp IS NOT NULL AND "
                                        + "deletion_timestamp <= ? AND is_locked = 0";

                        case 3 ->
                                "DELETE FROM notes WHERE id = ?";

                        case 4 ->
                                "DELETE FROM notes";

                        // Two arguments: work_spec_id, then generation.
                        case 5 ->
                                "DELETE FROM SystemIdInfo where "
                                        + "work_spec_id=? AND generation=?";

                        case 6 ->
                                "DELETE FROM SystemIdInfo where work_spec_id=?";

                        case 7 ->
                                "DELETE from WorkProgress where work_spec_id=?";

                        case 8 ->
                                "DELETE FROM WorkProgress";

                        case 9 ->
                                "UPDATE workspec SET run_attempt_count=0 WHERE id=?";

                        case 10 ->
                                "UPDATE workspec SET next_schedule_time_override=? WHERE id=?";

                        // 9223372036854775807 is Long.MAX_VALUE; the row changes only when both
                        // the id and the override generation match.
                        case 11 ->
                                "UPDATE workspec SET next_schedule_time_override="
                                        + "9223372036854775807 WHERE (id=? AND "
                                        + "next_schedule_time_override_generation=?)";

                        case 12 ->
                                "UPDATE workspec SET schedule_requested_at=? WHERE id=?";

                        // No arguments; every row whose state is not 2, 3 or 5 gets
                        // schedule_requested_at -1.
                        case 13 ->
                                "UPDATE workspec SET schedule_requested_at="
                                        + "-1 WHERE state NOT IN (2, 3, 5)";

                        // No arguments; a row in state 2, 3 or 5 is deleted only when the count of
                        // matching dependency rows is zero.
                        case 14 ->
                                "DELETE FROM workspec WHERE state IN (2, 3, 5) AND "
                                        + "(SELECT COUNT(*)=0 FROM dependency WHERE "
                                        + "    prerequisite_id=id AND "
                                        + "    work_spec_id NOT IN "
                                        + "        (SELECT id FROM workspec WHERE "
                                        + "state IN (2, 3, 5)))";

                        // Adds one to generation; e.g. 3 becomes 4.
                        case 15 ->
                                "UPDATE workspec SET generation=generation+1 WHERE id=?";

                        case 16 ->
                                "UPDATE workspec SET stop_reason=? WHERE id=?";

                        case 17 ->
                                "DELETE FROM workspec WHERE id=?";

                        case 18 ->
                                "UPDATE workspec SET state=? WHERE id=?";

                        // One argument, the id; SQLite evaluates the CASE on the row's old state,
                        // so a row in state 1 gets stop_reason 1, any other gets -256, and both
                        // end in state 5.
                        case 19 ->
                                "UPDATE workspec SET stop_reason = CASE "
                                        + "WHEN state=1 THEN 1 ELSE -256 END,"
                                        + " state=5 WHERE id=?";

                        case 20 ->
                                "UPDATE workspec SET period_count=period_count+1 WHERE id=?";

                        case 21 ->
                                "UPDATE workspec SET output=? WHERE id=?";

                        case 22 ->
                                "UPDATE workspec SET last_enqueue_time=? WHERE id=?";

                        case 23 ->
                                "UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";

                        // Any kind above 23 or below 0 lands here and removes the tags of one work
                        // spec.
                        default ->
                                "DELETE FROM worktag WHERE work_spec_id=?";
                };
        }
}
