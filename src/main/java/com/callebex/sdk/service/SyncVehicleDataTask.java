/*
 * Uploads locally stored vehicle syntheses whose state is NEW, grouped by their key's OTA id, with
 * one sendSynthesis request per group. Each group is marked SYNC_IN_PROGRESS before its request.
 * Success marks it SYNCHRONIZED, while failure puts it back to NEW. The callback hears
 * onVehicleDataSync at once when nothing is NEW; otherwise it hears onVehicleDataSync after every
 * group has succeeded, or handleApiFailure on the first failure.
 */
package com.callebex.sdk.service;

import android.util.Log;

import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.model.request.SynthesesRequest;
import com.callebex.sdk.core.converter.ListConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.VehicleSynthesisDao;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

final class SyncVehicleDataTask implements Runnable {
    final SyncVehicleDataCallback callback;
    final CalleBexService service;

    SyncVehicleDataTask(CalleBexService calleBexService, SyncVehicleDataCallback syncVehicleDataCallback) {
        this.service = calleBexService;
        this.callback = syncVehicleDataCallback;
    }

    @Override
    public final void run() {
        // prepareSynthesisStore is called before each database access in this class: here, once
        // per group, and again inside both API callbacks.
        CalleBexService.prepareSynthesisStore(this.service);
        List<VehicleSynthesis> syntheses = new Select().from(VehicleSynthesis.class).execute();
        final List<VehicleSynthesis> newSyntheses = new ArrayList<>();
        // A null or empty query result leaves newSyntheses empty, which takes the early exit
        // below.
        if (!(syntheses == null || syntheses.isEmpty())) {
            for (VehicleSynthesis vehicleSynthesis : syntheses) {
                if (vehicleSynthesis.getSyncState() == SyncState.NEW) {
                    newSyntheses.add(vehicleSynthesis);
                }
            }
        }
        // newSyntheses is never null here, so only emptiness decides; with nothing NEW, the
        // callback, if set, is told the sync is done without sending any request.
        if (newSyntheses == null || newSyntheses.isEmpty()) {
            if (this.callback != null) {
                CalleBexService.getMainHandler(this.service).post(new Runnable() {
                    @Override
                    public final void run() {
                        SyncVehicleDataTask.this.callback.onVehicleDataSync();
                    }
                });
                return;
            }
            return;
        }
        // Groups by the key's OTA id: syntheses with ids 7, 7 and 9 give two entries, 7 with two
        // items and 9 with one, and so two requests.
        Map<Long, List<VehicleSynthesis>> byKey = new HashMap<>();
        for (VehicleSynthesis vehicleSynthesis : newSyntheses) {
            if (!byKey.containsKey(vehicleSynthesis.getOtaKey().getOtaId())) {
                byKey.put(vehicleSynthesis.getOtaKey().getOtaId(), new ArrayList<VehicleSynthesis>());
            }
            byKey.get(vehicleSynthesis.getOtaKey().getOtaId()).add(vehicleSynthesis);
        }
        // Counts the groups still waiting for a response; the first failure sets it below zero, so
        // the caller hears once: of that failure, or of the sync once every group has succeeded.
        final AtomicInteger pending = new AtomicInteger(byKey.size());
        for (Map.Entry<Long, List<VehicleSynthesis>> entry : byKey.entrySet()) {
            SynthesesRequest synthesesRequest = new SynthesesRequest();
            final List<VehicleSynthesis> vehicleSynthesisList = entry.getValue();
            synthesesRequest.setVehicleSynthesisList(ListConverter.toSynthesisList(vehicleSynthesisList));
            synthesesRequest.setOtaKeyId(entry.getKey());
            CalleBexService.prepareSynthesisStore(this.service);
            // Marking the group SYNC_IN_PROGRESS before sending means a later run, which only
            // picks NEW rows, won't send it again while this request is open.
            VehicleSynthesisDao.updateSyncState(vehicleSynthesisList, SyncState.SYNC_IN_PROGRESS);
            // The result of each request sets the state of this key's syntheses only
            CalleBexService.getKeycoreApi(this.service).sendSynthesis(synthesesRequest, new ApiCallback<Void>() {
                @Override
                public final void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
                    OtaLogger.log(Log.ERROR, "CalleBexService", "Vehicle not correctly synchronized");
                    CalleBexService.prepareSynthesisStore(SyncVehicleDataTask.this.service);
                    // Putting the group back to NEW lets the next run of this task send it again.
                    VehicleSynthesisDao.updateSyncState(vehicleSynthesisList, SyncState.NEW);
                    // Only the first failure reaches the caller.
                    if (SyncVehicleDataTask.this.callback != null && pending.getAndSet(-1) > 0) {
                        CalleBexService.handleApiFailure(SyncVehicleDataTask.this.service, SyncVehicleDataTask.this.callback, httpStatus, apiCode);
                    }
                }

                @Override
                public final void onSuccess(Void value) {
                    OtaLogger.log(Log.INFO, "CalleBexService", "Vehicle Data correctly synchronized");
                    CalleBexService.prepareSynthesisStore(SyncVehicleDataTask.this.service);
                    VehicleSynthesisDao.updateSyncState(vehicleSynthesisList, SyncState.SYNCHRONIZED);
                    // onVehicleDataSync fires once, when the last group has succeeded.
                    if (SyncVehicleDataTask.this.callback != null && pending.decrementAndGet() == 0) {
                        SyncVehicleDataTask.this.callback.onVehicleDataSync();
                    }
                }
            });
        }
    }
}
