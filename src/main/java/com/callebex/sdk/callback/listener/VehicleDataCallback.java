/*
 * Listener for a vehicle data read: onVehicleData delivers the VehicleSynthesis, and
 * onSynthesisError the BleError when the read fails.
 */
package com.callebex.sdk.callback.listener;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Told the vehicle data read from the vehicle, or why the read failed.
 */
public interface VehicleDataCallback {

    void onVehicleData(VehicleSynthesis synthesis);

    void onSynthesisError(BleError error);
}
