/*
 * Callback of a BLE disconnect: onDisconnected, or onBleError on failure.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleDisconnectionCallback extends BleErrorCallback {

    void onDisconnected();
}
