/*
 * Listener for a disconnect: onDisconnected reports the closed link, and onSdkBleError carries the
 * BleError when it fails.
 */
package com.callebex.sdk.callback.listener;

import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Told when the link to the vehicle is closed, or why a disconnect failed.
 */
public interface BleDisconnectCallback {

    void onDisconnected();

    void onSdkBleError(BleError error);
}
