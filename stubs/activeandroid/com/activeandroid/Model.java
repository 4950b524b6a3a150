package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for ActiveAndroid's base entity: a row of its class's table, keyed by "Id".
 */
public abstract class Model {

    private Long id;

    public final Long getId() {
        return id;
    }

    final void setId(Long id) {
        this.id = id;
    }

    /** Inserts the row, or updates it once it has an id. Returns the row id. */
    public final Long save() {
        TableInfo table = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        if (id == null)
            id = db.insertOrThrow(table.quotedName(), null, table.toValues(this));
        else
            db.update(table.quotedName(), table.toValues(this), "Id = ?", new String[]{id.toString()});
        return id;
    }

    public final void delete() {
        if (id == null)
            return;
        TableInfo table = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(getClass()).delete(table.quotedName(), "Id = ?", new String[]{id.toString()});
        id = null;
    }
}
