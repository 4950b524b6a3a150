/*
 * Callback of unlock doors, mirroring the lock callback: start, confirmation flag, vehicle data,
 * or onBleError.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnlockDoorsCallback extends BleVehicleDataUpdatedCallback {

    /** The vehicle took the unlock action. */
    void onUnlockingDoors();

    /** Whether the vehicle confirmed the unlock. */
    void onUnlockPerformed(boolean unlocked);
}
