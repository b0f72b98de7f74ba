/*
 * Implements each ClipboardDao query by acquiring a RoomSQLiteQuery, binding its arguments and
 * running it through list, first or LiveData, while every write goes through write, which wraps it
 * in a transaction. execute binds a shared statement's arguments by their runtime type, and
 * deleteIn builds an IN list sized to the ids it is given. NoteDao_Impl calls the same static
 * helpers, so changing their binding or transaction rules changes both tables' DAOs.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

/**
 * ClipboardDao written in the form Room generates, with the adapters, statements and query
 * callable of this package. The static helpers are shared with NoteDao_Impl.
 */
public final class ClipboardDao_Impl implements ClipboardDao {
    public final RoomDatabase database;
    /**
     * Adapters and shared statements are made once for each DAO and are told apart by the number
     * passed with the database.
     */
    private final RoomInsertionAdapter insertionAdapter;
    private final RoomDeletionOrUpdateAdapter updateAdapter;
    private final SharedQueryStatement deleteByContentStatement;
    private final SharedQueryStatement deleteExpiredStatement;

    public ClipboardDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new RoomInsertionAdapter(database, 0);
        this.updateAdapter = new RoomDeletionOrUpdateAdapter(database, 0);
        this.deleteByContentStatement = new SharedQueryStatement(database, 0);
        this.deleteExpiredStatement = new SharedQueryStatement(database, 2);
    }

    @Override
    public LiveData<List<ClipboardEntry>> getAllClipboardEntries() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM clipboard_items ORDER BY timestamp DESC", 0);
        // The LiveData reruns the query whenever clipboard_items is invalidated, and false means
        // it does not run inside a transaction; clipboard queries pass kind 0 to the callable, and
        // note queries pass 1.
        return database.getInvalidationTracker().createLiveData(new String[]{"clipboard_items"}, false, new EntryQueryCallable(this, query, 0));
    }

    @Override
    public List<ClipboardEntry> getAllEntriesForExport() {
        return list(this, RoomSQLiteQuery.acquire("SELECT * FROM clipboard_items ORDER BY timestamp DESC", 0), 0);
    }

    @Override
    public ClipboardEntry getClipboardEntryByContent(String content) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM clipboard_items WHERE content = ? LIMIT 1", 1);
        // A null is bound as SQL NULL, and content = NULL matches no row, so a null content
        // returns null.
        if (content == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, content);
        }
        // LIMIT 1 leaves at most one row, and first turns an empty result into null.
        return first(list(this, query, 0));
    }

    @Override
    public ClipboardEntry getClipboardEntryById(long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM clipboard_items WHERE id = ?", 1);
        query.bindLong(1, id);
        return first(list(this, query, 0));
    }

    @Override
    public void insert(ClipboardEntry entry) {
        write(database, () -> insertionAdapter.insert(entry));
    }

    @Override
    public void update(ClipboardEntry entry) {
        write(database, () -> updateAdapter.handle(entry));
    }

    @Override
    public void deleteByContent(String content) {
        // The cast keeps a null content as one null argument; uncast, a null would be taken as the
        // varargs array itself.
        execute(database, deleteByContentStatement, (Object) content);
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        deleteIn(database, "clipboard_items", ids);
    }

    @Override
    public void deleteExpiredItems(long now) {
        // now is boxed as a Long, so execute binds it with bindLong at index 1.
        execute(database, deleteExpiredStatement, now);
    }

    // Runs one write inside a transaction, as generated DAOs do
    static void write(RoomDatabase database, Runnable work) {
        // Room throws here when a suspending transaction is active on this thread.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            work.run();
            // This is skipped if work throws, so endTransaction then rolls the write back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // Runs a shared statement with its arguments bound from index 1
    static void execute(RoomDatabase database, SharedSQLiteStatement statement, Object... arguments) {
        SupportSQLiteStatement stmt = statement.acquire();
        for (int i = 0; i < arguments.length; i++) {
            // Only null, Long and String are handled, and any other type falls through to the
            // String cast, so callers must pass long values as Long rather than Integer.
            if (arguments[i] == null) {
                stmt.bindNull(i + 1);
            } else if (arguments[i] instanceof Long) {
                stmt.bindLong(i + 1, (Long) arguments[i]);
            } else {
                stmt.bindString(i + 1, (String) arguments[i]);
            }
        }
        try {
            write(database, stmt::executeUpdateDelete);
        } finally {
            // The statement is returned for reuse even when the write throws.
            statement.release(stmt);
        }
    }

    static void deleteIn(RoomDatabase database, String table, List<Long> ids) {
        StringBuilder sql = StringUtil.newStringBuilder();
        // For ids [4, 7] this builds DELETE FROM <table> WHERE id IN (?,?), then binds 4 to index
        // 1 and 7 to index 2.
        sql.append("DELETE FROM ").append(table).append(" WHERE id IN (");
        StringUtil.appendPlaceholders(sql, ids.size());
        sql.append(")");
        database.assertNotSuspendingTransaction();
        // The statement is compiled on each call because its number of placeholders follows the
        // size of the list.
        SupportSQLiteStatement stmt = database.compileStatement(sql.toString());
        int index = 1;
        for (Long id : ids) {
            if (id == null) {
                stmt.bindNull(index);
            } else {
                stmt.bindLong(index, id);
            }
            index++;
        }
        write(database, stmt::executeUpdateDelete);
    }

    // The callable releases the query when it is collected, as it does for LiveData queries
    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object dao, RoomSQLiteQuery query, int kind) {
        return (List<T>) new EntryQueryCallable(dao, query, kind).call();
    }

    static <T> T first(List<T> rows) {
        // Gives null for no rows, otherwise the first row in the query's order.
        return rows.isEmpty() ? null : rows.get(0);
    }
}
