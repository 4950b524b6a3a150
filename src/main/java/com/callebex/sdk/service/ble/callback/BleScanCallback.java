/*
 * Callback of a scan: onDeviceFound on success, otherwise onBleError, for example with
 * DEVICE_NOT_FOUND.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleScanCallback extends BleErrorCallback {

    /** The vehicle of the active key was found. */
    void onDeviceFound();
}
