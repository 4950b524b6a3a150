/*
 * Shares the name onVehicleDataUpdated with BleVehicleDataCallback but takes OtaVehicleData, so a
 * class implementing both gets two overloads.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.object.response.OtaVehicleData;

/**
 * Door actions that report the vehicle data read after the action when it was requested.
 */
public interface BleVehicleDataUpdatedCallback extends BleErrorCallback {

    void onVehicleDataUpdated(OtaVehicleData vehicleData);
}
