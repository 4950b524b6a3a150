/*
 * BleGattExecutor.onWritten calls this before it starts the queue's next write.
 */
package com.callebex.sdk.callback.gatt;

/**
 * Told when the vehicle acknowledged the write of one token frame.
 */
public interface BleTokenWriteCallback {

    void onTokenPartWritten();
}
