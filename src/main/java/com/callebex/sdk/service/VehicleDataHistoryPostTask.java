/*
 * Delivers a vehicle data history list to the loader of its VehicleDataHistoryLoadTask; it is
 * created only when that loader is non-null.
 */
package com.callebex.sdk.service;

import java.util.List;

final class VehicleDataHistoryPostTask implements Runnable {

    private VehicleDataHistoryLoadTask owner;
    private List vehicleDataHistory;

    VehicleDataHistoryPostTask(VehicleDataHistoryLoadTask owner, List vehicleDataHistory) {
        this.owner = owner;
        this.vehicleDataHistory = vehicleDataHistory;
    }

    @Override
    public final void run() {
        owner.loader.onDataLoaded(vehicleDataHistory);
    }
}
