/*
 * Stateless static converters that copy stored Key rows and server Vehicle models, field by field,
 * into new OtaKey and OtaVehicle objects.
 */
package com.callebex.sdk.core.converter;

import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored keys and server vehicles into the objects handed to the SDK's user.
 */
public final class KeyConverter {

    private KeyConverter() {
    }

    /** Null for a null key. */
    public static OtaKey convert(Key key) {
        if (key == null)
            return null;
        // The vehicle shrinks to its OtaId, and a key without a vehicle gets a null vehicle id.
        return new OtaKey(key.getOtaId(), key.getExtId(), key.isEnabled(), key.getBeginDate(), key.getEndDate(),
                key.getVehicle() == null ? null : key.getVehicle().getOtaId());
    }

    /**
     * A null list throws NullPointerException. A null element becomes a null entry through
     * convert.
     */
    public static List<OtaKey> toCalleBex(List<Key> keys) {
        List<OtaKey> otaKeys = new ArrayList<>();
        for (Key key : keys)
            otaKeys.add(convert(key));
        return otaKeys;
    }

    public static List<OtaVehicle> convert(List<Vehicle> vehicles) {
        List<OtaVehicle> otaVehicles = new ArrayList<>();
        // A null list gives an empty list rather than null.
        if (vehicles == null)
            return otaVehicles;
        // Elements are not null-checked, so a null element throws NullPointerException.
        for (Vehicle v : vehicles)
            otaVehicles.add(new OtaVehicle(v.getId(), v.getExtId(), v.getBrand(), v.getModel(), v.getPlate(), v.getVin()));
        return otaVehicles;
    }
}
