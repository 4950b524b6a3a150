/*
 * Callback with one success method for its action and onBleError on failure.
 */
package com.callebex.sdk.service.ble.callback;

public interface BleUnnamedActionFourCallback extends BleErrorCallback {

    void onUnnamedActionFour();
}
