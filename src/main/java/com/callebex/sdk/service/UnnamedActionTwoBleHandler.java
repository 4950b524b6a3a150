/*
 * Forwards the BLE events of the unnamedActionTwo request to its callback. Synthesis goes to the
 * shared reporter under that name, and success goes to onUnnamedActionTwo when a callback is set.
 * Errors go to the shared BLE failure handler with a retry that resends the request. The class
 * does not override handlePerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionTwoBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionTwoCallback callback;
    final boolean flag;

    UnnamedActionTwoBleHandler(CalleBexService act, BleUnnamedActionTwoCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionTwo", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnnamedActionTwo();
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionTwo", callback, error,
                new UnnamedActionTwoRetryAction(this));
    }

}
