/*
 * Drives a BleWriteQueue one write at a time. execute stores the queue and starts its first write.
 * Each onWritten tells the finished write's callback and then starts the next write. finish and
 * executeDisconnect clear the state, so a later acknowledgement does nothing. The queue and the
 * current write are shared fields with no locking, so every call has to come from one thread.
 */
package com.callebex.sdk.callback.gatt;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.callback.gatt.request.BleDisconnectRequest;
import com.callebex.sdk.callback.gatt.request.BleWriteRequest;

/**
 * Runs the GATT requests of one link: the writes of a queue, one at a time, and the disconnect.
 * Runs on the BleManager handler's thread.
 */
public final class BleGattExecutor {

    private BleWriteQueue queue;
    private BleWriteRequest current;

    /** Starts the first write of the queue; a queue still running is dropped. */
    public void execute(BleWriteQueue writeQueue) throws BleException {
        this.queue = writeQueue;
        next();
    }

    /** The vehicle acknowledged the current write: tells its callback and starts the next one. */
    public void onWritten() throws BleException {
        BleWriteRequest done = current;
        current = null;
        // An acknowledgement that arrives with no current write, for example after finish, is
        // ignored.
        if (done != null) {
            done.getCallback().onTokenPartWritten();
            next();
        }
    }

    /** Drops the writes not yet done. */
    public void finish() {
        queue = null;
        current = null;
    }

    public void executeDisconnect(BleDisconnectRequest request) {
        finish();
        request.execute();
    }

    private void next() throws BleException {
        // A null queue and an empty queue both leave current null, which ends the chain until the
        // next execute.
        current = queue == null ? null : queue.poll();
        if (current != null) {
            // A BleException from write passes to whoever called execute or onWritten.
            current.write();
        }
    }
}
