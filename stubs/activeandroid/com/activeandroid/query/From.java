package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's query tail. The where clause is SQL with "?" placeholders; the
 * arguments are bound as parameters (enums by name, booleans as 0/1, entities by row id).
 */
public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private String[] args = new String[0];

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++)
            this.args[i] = TableInfo.toArg(args[i]);
        return this;
    }

    /** Rows in id order for a Select; null for a Delete. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(table);
        SQLiteDatabase db = ActiveAndroid.getDatabase(table);
        if (delete) {
            db.delete(info.quotedName(), where, args);
            return null;
        }
        List<T> rows = new ArrayList<>();
        String sql = "SELECT * FROM " + info.quotedName() + (where == null ? "" : " WHERE " + where) + " ORDER BY Id";
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext())
                rows.add((T) info.load(cursor));
        }
        return rows;
    }

    /** The first row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = execute();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }
}
