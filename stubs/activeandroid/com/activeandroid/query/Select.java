package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's SELECT builder: {@code new Select().from(C.class).where(..).execute()}.
 */
public final class Select {

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
