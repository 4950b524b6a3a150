/*
 * Base for vehicle data callbacks; it keeps the key the read belongs to in a package-visible field
 * that the constructor sets once.
 */
package com.callebex.sdk.callback;

import com.callebex.sdk.callback.listener.VehicleDataCallback;
import com.callebex.sdk.database.Key;

/**
 * Receives a vehicle data read made for a key.
 */
public abstract class BleVehicleDataListener implements VehicleDataCallback {

    final Key key;

    public BleVehicleDataListener(Key key) {
        this.key = key;
    }
}
