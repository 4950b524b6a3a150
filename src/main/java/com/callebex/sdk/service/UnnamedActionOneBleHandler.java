/*
 * Forwards the BLE events of the unnamedActionOne request to its callback. Synthesis goes to the
 * shared reporter under that name, and success goes to onUnnamedActionOne when a callback is set.
 * Errors go to the shared BLE failure handler with a retry that resends the request. The class
 * does not override handlePerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionOneBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionOneCallback callback;
    final boolean flag;

    UnnamedActionOneBleHandler(CalleBexService act, BleUnnamedActionOneCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionOne", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnnamedActionOne();
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionOne", callback, error,
                new UnnamedActionOneRetryAction(this));
    }

}
