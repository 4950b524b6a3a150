/*
 * Callback of a BLE connect: onConnected on success, onBleError otherwise.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleConnectionCallback extends BleErrorCallback {

    void onConnected();
}
