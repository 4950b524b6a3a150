/*
 * Reads the vehicle data history of one key through the service on whatever thread runs this task,
 * then posts the list to the loader on the main handler via a VehicleDataHistoryPostTask.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

final class VehicleDataHistoryLoadTask implements Runnable {

    private CalleBexService service;
    private OtaKey key;
    final DataLoader loader;

    VehicleDataHistoryLoadTask(CalleBexService service, OtaKey key, DataLoader loader) {
        this.service = service;
        this.key = key;
        this.loader = loader;
    }

    @Override
    public final void run() {
        List<OtaVehicleData> vehicleDataHistory = service.getVehicleDataHistory(key);

        // With a null loader the history is still read, but nothing is delivered.
        if (loader != null) {
            // The result is handed over through the post of getMainHandler rather than delivered from
            // this run.
            CalleBexService.getMainHandler(service).post(new VehicleDataHistoryPostTask(this, vehicleDataHistory));
        }
    }
}
