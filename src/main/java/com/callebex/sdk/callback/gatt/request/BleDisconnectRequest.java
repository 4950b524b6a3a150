/*
 * Holds the GATT handle, so that BleGattExecutor can drop its pending writes before asking Android
 * to disconnect.
 */
package com.callebex.sdk.callback.gatt.request;

import android.bluetooth.BluetoothGatt;

/**
 * Closes the link to the vehicle; the GATT callback tells when it is closed.
 */
public final class BleDisconnectRequest {

    private final BluetoothGatt gatt;

    public BleDisconnectRequest(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void execute() {
        gatt.disconnect();
    }
}
