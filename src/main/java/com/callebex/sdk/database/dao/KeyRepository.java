/*
 * Turns server key objects into stored Key rows. Every public entry funnels into store, which
 * finds the row by server id or makes one, upserts the key's vehicle, overwrites dates and BLE
 * credentials, and saves. saveKeys also removes stored keys whose server id is absent from the
 * list, together with their syntheses, through KeyStore.deleteKey.
 */
package com.callebex.sdk.database.dao;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.data.VirtualKey;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stores keys as the server returns them. A stored key keeps its row and active flag. A key is
 * enabled while the server hands it tokens.
 */
public final class KeyRepository {

    private KeyRepository() {
    }

    /**
     * createKey, fromResponse, updateTokens and updateKey all perform the same upsert and differ
     * only in name.
     */
    public static Key createKey(OtaKey otaKey) {
        return store(otaKey);
    }

    public static Key fromResponse(OtaKey otaKey) {
        return store(otaKey);
    }

    public static Key updateTokens(OtaKey otaKey) {
        return store(otaKey);
    }

    /** The reply of an enable. */
    public static Key updateKey(OtaKey otaKey) {
        return store(otaKey);
    }

    /** Null for a null reply. */
    public static Key saveKey(OtaKey otaKey) {
        return otaKey == null ? null : store(otaKey);
    }

    /** Stores the account's key list; stored keys missing from it are removed. */
    public static List<Key> saveKeys(List<OtaKey> otaKeys) {
        // Example: stored keys 1, 2 and 3 with a list holding 2 and 3 save keys 2 and 3 and delete
        // key 1 with its syntheses; an empty list deletes every stored key.
        List<Key> saved = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        for (OtaKey otaKey : otaKeys) {
            saved.add(store(otaKey));
            ids.add(otaKey.getOtaId());
        }
        for (Key key : new Select().from(Key.class).<Key>execute()) {
            if (!ids.contains(key.getOtaId()))
                KeyStore.deleteKey(key);
        }
        return saved;
    }

    private static Key store(OtaKey otaKey) {
        // Looks up by server id only; a null server id finds nothing, so a new row is made.
        Key key = KeyStore.findKey(otaKey.getOtaId(), null);
        if (key == null)
            key = new Key();
        VirtualKey virtualKey = otaKey.getVirtualKey();
        // A reply without a vehicle keeps the vehicle already linked to the row instead of
        // clearing it.
        Vehicle vehicle = otaKey.getVehicle() == null ? null : saveVehicle(otaKey.getVehicle());
        key.fill(otaKey.getOtaId(), otaKey.getExtId(),
                otaKey.getBeginDate() == null ? null : otaKey.getBeginDate().toDate(),
                otaKey.getEndDate() == null ? null : otaKey.getEndDate().toDate(),
                vehicle == null ? key.getVehicle() : vehicle);
        // Without a virtual key in the reply all four credential columns are cleared, so stored
        // tokens always match the latest reply.
        if (virtualKey == null)
            key.fillVirtualKey(null, null, null, null);
        else
            key.fillVirtualKey(virtualKey.getTokenPart1(), virtualKey.getTokenPart2(),
                    virtualKey.getBluetoothName(), virtualKey.getBluetoothMacAddress());
        key.save();
        return key;
    }

    private static Vehicle saveVehicle(com.callebex.sdk.api.model.data.Vehicle apiVehicle) {
        // Upsert keyed by the server vehicle id.
        Vehicle vehicle = new Select().from(Vehicle.class).where("OtaId = ?", apiVehicle.getId()).executeSingle();
        if (vehicle == null)
            vehicle = new Vehicle();
        vehicle.fill(apiVehicle.getId(), apiVehicle.getExtId(), apiVehicle.getBrand(), apiVehicle.getModel(),
                apiVehicle.getPlate(), apiVehicle.getVin());
        vehicle.save();
        return vehicle;
    }
}
