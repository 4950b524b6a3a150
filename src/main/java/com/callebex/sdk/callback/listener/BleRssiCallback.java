/*
 * Listener for a signal-strength read: it gets the values on success and a BleError on failure.
 */
package com.callebex.sdk.callback.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Told the signal strength of the link to the vehicle.
 */
public interface BleRssiCallback {

    void onRssiRead(int rssi, int txPower);

    void onSdkBleError(BleError error);
}
