/*
 * Parent of every BLE callback; each one adds its success method beside onBleError.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Common part of the BLE callbacks: every BLE call may end in an error.
 */
public interface BleErrorCallback {

    void onBleError(BleError error);
}
