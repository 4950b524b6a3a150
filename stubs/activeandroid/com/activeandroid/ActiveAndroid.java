package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's set-up: one SQLite database per application context. Tables are
 * created from the entity classes on first use.
 */
public final class ActiveAndroid {

    static final String DATABASE_NAME = "activeandroid.db";

    private static Context openedFor;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> createdTables = new HashSet<>();

    private ActiveAndroid() {
    }

    /** Opens the database; a no-op when it is already open for this application. */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        if (database != null && openedFor == application && database.isOpen())
            return;
        if (database != null)
            database.close();
        openedFor = application;
        createdTables.clear();
        database = application.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    /** The open database, its entity's table created if missing. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (database == null)
            throw new IllegalStateException("ActiveAndroid.initialize was not called");
        if (createdTables.add(type))
            database.execSQL(TableInfo.of(type).createSql());
        return database;
    }
}
