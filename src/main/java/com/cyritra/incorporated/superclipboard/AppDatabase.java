/*
 * Keeps one Room database for the process, stored as superclipboard_database, whose two DAOs read
 * and write the clipboard_items and notes tables.
 */
package com.cyritra.incorporated.superclipboard;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's Room database: clipboard history and notes. Room finds AppDatabase_Impl by name.
 */
@Database(entities = {ClipboardEntry.class, NoteEntry.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // volatile, so a thread that sees a non-null value also sees the fully built database.
    private static volatile AppDatabase INSTANCE;

    public abstract ClipboardDao clipboardDao();

    public abstract NoteDao noteDao();

    // One instance for the whole process
    public static AppDatabase getDatabase(Context context) {
        // The outer check skips the lock once the database exists; the inner check stops two
        // threads that both saw null from building it twice.
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps any activity from being held for the life of
                    // the process; on a version change with no migration,
                    // fallbackToDestructiveMigration drops and recreates the tables, and their
                    // rows are lost.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "superclipboard_database")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
