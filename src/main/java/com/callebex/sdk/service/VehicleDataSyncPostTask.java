/*
 * Reports a finished vehicle data sync by calling onVehicleDataSync on its owner's callback, which
 * must be non-null.
 */
package com.callebex.sdk.service;

final class VehicleDataSyncPostTask implements Runnable {

    private SyncVehicleDataTask owner;

    VehicleDataSyncPostTask(SyncVehicleDataTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callback.onVehicleDataSync();
    }
}
