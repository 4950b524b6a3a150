/*
 * An abstract class rather than an interface: subclasses must implement both onDisableEngine and
 * the redeclared onBleError.
 */
package com.callebex.sdk.service.ble.callback;

import com.callebex.sdk.service.ble.enumerator.BleError;

public abstract class BleDisableEngineCallback implements BleErrorCallback {

    public abstract void onDisableEngine();

    @Override
    public abstract void onBleError(BleError error);
}
