/*
 * Reads the Key row whose Active column is true; if several match, executeSingle returns only one.
 */
package com.callebex.sdk.database.store;

import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;

/**
 * The stored active key.
 */
public final class ActiveKeyStore {

    private ActiveKeyStore() {
    }

    /** Null when no key is active. */
    public static Key getActiveKey() {
        return new Select().from(Key.class).where("Active = ?", true).executeSingle();
    }
}
