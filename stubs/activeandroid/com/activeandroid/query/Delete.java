package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's DELETE builder: {@code new Delete().from(C.class).where(..).execute()}.
 */
public final class Delete {

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
