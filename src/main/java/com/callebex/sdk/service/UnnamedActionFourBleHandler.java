/*
 * Forwards the BLE events of the unnamedActionFour request to its callback. Synthesis goes to the
 * shared reporter under that name, and success goes to onUnnamedActionFour when a callback is set.
 * Errors go to the shared BLE failure handler with a retry that resends the request. The class
 * does not override handlePerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionFourBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionFourCallback callback;
    final boolean flag;

    UnnamedActionFourBleHandler(CalleBexService act, BleUnnamedActionFourCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionFour", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnnamedActionFour();
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionFour", callback, error,
                new UnnamedActionFourRetryAction(this));
    }

}
