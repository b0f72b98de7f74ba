/*
 * Implements Room's open-helper delegate for a database at schema version 4 with two tables,
 * clipboard_items and notes. Room calls createAllTables on a new file, dropAllTables during
 * destructive migration, onCreate and onOpen after creating or opening the file, onPreMigrate and
 * onPostMigrate around migrations, and onValidateSchema to check the live tables. The delegate
 * shares one piece of state, the AppDatabase_Impl it serves. Each lifecycle event is passed on to
 * the callbacks registered on that instance, and onOpen attaches the SQLite handle to it before
 * those callbacks run.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// Room open-helper delegate for schema version 4.
public final class DatabaseCallback extends RoomOpenHelper.Delegate {
    /**
     * The Room database instance this delegate serves, reached for its callback lists and
     * invalidation tracker. It is separate from the SupportSQLiteDatabase parameter, which shadows
     * the same name inside each method.
     */
    public final AppDatabase_Impl database;

    public DatabaseCallback(AppDatabase_Impl database) {
        // Hands 4 to the superclass as this schema's version, the number Room compares with the
        // version stored in the file to decide whether migrations must run.
        super(4);
        this.database = database;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase database) {
        // title, content and deletion_timestamp may be NULL, while timestamp, type and is_locked
        // may not. onValidateSchema must describe these columns the same way, or every open
        // reports a mismatch.
        database.execSQL("CREATE TABLE IF NOT EXISTS `clipboard_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `timestamp` INTEGER NOT NULL, `type` INTEGER NOT NULL, `is_locked` INTEGER NOT NULL, `deletion_timestamp` INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `content` TEXT, `timestamp` INTEGER NOT NULL, `is_locked` INTEGER NOT NULL)");
        // Room keeps a single row, id 42, holding a hash of the expected schema. It reads the row
        // on open to detect schema changes that were made without a version bump, so the hash must
        // change whenever these tables change.
        database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '889c36a6fa77d3ef48b2a5e67eb1f434')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS `clipboard_items`");
        database.execSQL("DROP TABLE IF EXISTS `notes`");
        // The callback list may be null, so it is checked first. Each callback learns of the
        // destructive migration only after both tables are gone.
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacksForDrop(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(database);
            }
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase database) {
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacksForCreate(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(database);
            }
        }
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase database) {
        // Attaching the handle and starting the invalidation tracker come before the callbacks
        // run. A callback that queries through the Room instance therefore finds it already wired
        // to this connection.
        AppDatabase_Impl.attachDatabase(this.database, database);
        this.database.internalInitInvalidationTracker(database);
        List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacksForOpen(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(database);
            }
        }
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase database) {
        // Removes any FTS sync triggers before migration statements alter tables.
        DBUtil.dropFtsSyncTriggers(database);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase database) {
    }

    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
        // Column arguments are name, type affinity, NOT NULL flag, primary-key position and
        // default value. Only id has position 1; 0 marks a column outside the key. The map
        // capacity of 7 matches the seven columns created above.
        final HashMap<String, TableInfo.Column> _columnsClipboardItems = new HashMap<String, TableInfo.Column>(7);
        _columnsClipboardItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClipboardItems.put("deletion_timestamp", new TableInfo.Column("deletion_timestamp", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClipboardItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClipboardItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClipboardItems = new TableInfo("clipboard_items", _columnsClipboardItems, _foreignKeysClipboardItems, _indicesClipboardItems);
        // TableInfo.read reads the actual schema from the file, and equals compares columns,
        // foreign keys and indices. Any difference returns an invalid result carrying both
        // descriptions, which Room reports as a failed open.
        final TableInfo _existingClipboardItems = TableInfo.read(database, "clipboard_items");
        if (!_infoClipboardItems.equals(_existingClipboardItems)) {
            return new RoomOpenHelper.ValidationResult(false, "clipboard_items(com.cyritra.incorporated.superclipboard.ClipboardEntry).\n"
                    + " Expected:\n" + _infoClipboardItems + "\n"
                    + " Found:\n" + _existingClipboardItems);
        }
        // The notes table goes through the same check with its own five columns; it has no type or
        // deletion_timestamp column.
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(5);
        _columnsNotes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("is_locked", new TableInfo.Column("is_locked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        final TableInfo _existingNotes = TableInfo.read(database, "notes");
        if (!_infoNotes.equals(_existingNotes)) {
            return new RoomOpenHelper.ValidationResult(false, "notes(com.cyritra.incorporated.superclipboard.NoteEntry).\n"
                    + " Expected:\n" + _infoNotes + "\n"
                    + " Found:\n" + _existingNotes);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
