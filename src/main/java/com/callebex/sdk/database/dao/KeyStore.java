/*
 * Finds Key rows by server or external id and deletes a key together with the VehicleSynthesis
 * rows that reference it.
 */
package com.callebex.sdk.database.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;

/**
 * Lookup and removal of stored keys.
 */
public final class KeyStore {

    private KeyStore() {
    }

    /** By server id, or by external id when the server id is null; null when not stored. */
    public static Key findKey(Long otaId, String extId) {
        if (otaId != null)
            return new Select().from(Key.class).where("OtaId = ?", otaId).executeSingle();
        if (extId != null)
            return new Select().from(Key.class).where("ExtId = ?", extId).executeSingle();
        return null;
    }

    /** Removes the key and its vehicle syntheses, which cannot be sent without it. */
    public static void deleteKey(Key key) {
        // Syntheses are removed by the key's row id before the key itself, so no stored synthesis
        // is left referring to a deleted key.
        new Delete().from(VehicleSynthesis.class).where("Key = ?", key.getId()).execute();
        key.delete();
    }
}
