/*
 * Callback of lock doors: progress, confirmation and vehicle data each arrive through a method of
 * their own.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleLockDoorsCallback extends BleVehicleDataUpdatedCallback {

    /** The vehicle took the lock action. */
    void onLockingDoors();

    /** Whether the vehicle confirmed the lock. */
    void onLockPerformed(boolean locked);
}
