package com.callebex.sdk.service;

import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

final class VehicleDataHistoryLoadTask implements Runnable {

    private CalleBexService2 service;
    private OtaKey key;
    final DataLoader loader;

    VehicleDataHistoryLoadTask(CalleBexService2 service, OtaKey key, DataLoader loader) {
        this.service = service;
        this.key = key;
        this.loader = loader;
    }

    @Override
    public final void run() {
        // The history is read even when there is no loader; only the delivery is skipped.
        List<OtaVehicleData> vehicleDataHistory = service.getVehicleDataHistory(key);

        if (loader != null) {
            // The result is handed over through the post of access$500 rather than delivered from
            // this run.
            CalleBexService2.access$500(service).post(new VehicleDataHistoryPostTask(this, vehicleDataHistory));
        }
    }
}
