/*
 * Callback of a vehicle data read: the last read state, or onBleError.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaLastVehicleData;

public interface BleVehicleDataCallback extends BleErrorCallback {

    void onVehicleDataUpdated(OtaLastVehicleData vehicleData);
}
