/*
 * A first-in, first-out store of write requests. enqueue appends at the tail, and the
 * package-private poll, used only by BleGattExecutor, removes from the head.
 */
package com.callebex.sdk.callback.gatt;

import com.callebex.sdk.callback.gatt.request.BleWriteRequest;

import java.util.ArrayDeque;

/**
 * Writes to send one after the other, each once the previous one was acknowledged.
 */
public final class BleWriteQueue {

    private final ArrayDeque<BleWriteRequest> requests = new ArrayDeque<>();

    public void enqueue(BleWriteRequest request) {
        // ArrayDeque rejects null, so a null request throws NullPointerException.
        requests.add(request);
    }

    /** The next write, or null when none is left. */
    BleWriteRequest poll() {
        // ArrayDeque.poll returns null when empty, which ends the executor's chain.
        return requests.poll();
    }
}
