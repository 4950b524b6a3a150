/*
 * Callback of the enable-engine action: onEnableEngine, or onBleError on failure.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleEnableEngineCallback extends BleErrorCallback {

    void onEnableEngine();
}
