/*
 * Forwards the BLE events of the unnamedActionFive request to its callback. Synthesis goes to the
 * shared reporter under that name, and success goes to onUnnamedActionFive when a callback is set.
 * Errors go to the shared BLE failure handler with a retry that resends the request. The class
 * does not override handlePerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionFiveBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionFiveCallback callback;
    final boolean flag;

    UnnamedActionFiveBleHandler(CalleBexService act, BleUnnamedActionFiveCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionFive", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnnamedActionFive();
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionFive", callback, error,
                new UnnamedActionFiveRetryAction(this));
    }

}
