/*
 * Supplies what Room needs to run AppDatabase: an open helper that wraps DatabaseCallback in a
 * RoomOpenHelper, an invalidation tracker over both tables so LiveData queries rerun after writes,
 * and one lazily built DAO of each kind. The static helpers let DatabaseCallback reach
 * RoomDatabase's protected callbacks list and set the database it works on. clearAllTables empties
 * both tables in one transaction through ClipboardDao_Impl's write helper.
 */
package com.cyritra.incorporated.superclipboard;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;

/**
 * AppDatabase in the form Room generates: schema version 4, created and validated by
 * DatabaseCallback.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile ClipboardDao clipboardDao;
    private volatile NoteDao noteDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper checks the identity hash stored in an existing database against the one
        // given here before it opens it.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new DatabaseCallback(this),
                "889c36a6fa77d3ef48b2a5e67eb1f434", "889c36a6fa77d3ef48b2a5e67eb1f434");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(openHelper)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views; only the two table names listed can be observed by
        // LiveData made with createLiveData.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "clipboard_items", "notes");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread.
        assertNotMainThread();
        // Both deletes share one transaction, so if the second throws, the first is rolled back as
        // well.
        ClipboardDao_Impl.write(this, () -> {
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `clipboard_items`");
            getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `notes`");
        });
    }

    // Opened to DatabaseCallback, which calls it from onOpen
    @Override
    public void internalInitInvalidationTracker(SupportSQLiteDatabase database) {
        super.internalInitInvalidationTracker(database);
    }

    /**
     * The three callback getters return the same protected list; with attachDatabase they let
     * DatabaseCallback reach protected RoomDatabase fields from outside the class hierarchy.
     */
    static List<? extends RoomDatabase.Callback> getCallbacksForCreate(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    static List<? extends RoomDatabase.Callback> getCallbacksForOpen(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    static List<? extends RoomDatabase.Callback> getCallbacksForDrop(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    static void attachDatabase(AppDatabase_Impl database, SupportSQLiteDatabase sqliteDatabase) {
        database.mDatabase = sqliteDatabase;
    }

    @Override
    public ClipboardDao clipboardDao() {
        // Double-checked on this: each database builds at most one ClipboardDao_Impl, and the
        // volatile field publishes it to other threads.
        if (clipboardDao == null) {
            synchronized (this) {
                if (clipboardDao == null) {
                    clipboardDao = new ClipboardDao_Impl(this);
                }
            }
        }
        return clipboardDao;
    }

    @Override
    public NoteDao noteDao() {
        // The same lazy pattern, for the note DAO.
        if (noteDao == null) {
            synchronized (this) {
                if (noteDao == null) {
                    noteDao = new NoteDao_Impl(this);
                }
            }
        }
        return noteDao;
    }
}
