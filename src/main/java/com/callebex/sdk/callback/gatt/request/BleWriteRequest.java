/*
 * Holds what one characteristic write needs. write looks up the service and the characteristic on
 * the GATT handle, then hands the value to Android. A missing handle, service or characteristic,
 * or a write Android refuses, surfaces as a BleException, which BleGattExecutor passes on to its
 * caller. The callback is not called here; BleGattExecutor calls it once the acknowledgement
 * arrives.
 */
package com.callebex.sdk.callback.gatt.request;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.callback.gatt.BleTokenWriteCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

import java.util.UUID;

/**
 * One write of a value to a characteristic of the vehicle.
 */
public final class BleWriteRequest {

    private final BluetoothGatt gatt;
    private final UUID service;
    private final UUID characteristic;
    private final byte[] value;
    private final BleTokenWriteCallback callback;

    public BleWriteRequest(BluetoothGatt gatt, UUID service, UUID characteristic, byte[] value,
                           BleTokenWriteCallback callback) {
        this.gatt = gatt;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.callback = callback;
    }

    public BleTokenWriteCallback getCallback() {
        return callback;
    }

    /** Starts the write; the vehicle acknowledges it through the GATT callback. */
    public void write() throws BleException {
        // The null checks are chained, so a null handle, an absent service and a missing
        // characteristic all end in the same NOT_CONNECTED error.
        BluetoothGattService gattService = gatt == null ? null : gatt.getService(service);
        BluetoothGattCharacteristic target = gattService == null ? null
                : gattService.getCharacteristic(characteristic);
        if (target == null) {
            throw new BleException(BleError.NOT_CONNECTED, "characteristic not found: " + characteristic);
        }
        // WRITE_TYPE_DEFAULT asks for a write with response, which is what produces the
        // acknowledgement the executor waits for. Any status other than GATT_SUCCESS means the
        // write did not start, so no acknowledgement will follow.
        if (gatt.writeCharacteristic(target, value, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                != BluetoothGatt.GATT_SUCCESS) {
            throw new BleException(BleError.ACTION_FAILED, "write refused: " + characteristic);
        }
    }
}
