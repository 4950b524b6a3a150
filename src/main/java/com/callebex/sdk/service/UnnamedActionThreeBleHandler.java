/*
 * Forwards the BLE events of the unnamedActionThree request to its callback. Synthesis goes to the
 * shared reporter under that name, and success goes to onUnnamedActionThree when a callback is
 * set. Errors go to the shared BLE failure handler with a retry that resends the same request. The
 * class does not override handlePerformed.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionThreeBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionThreeCallback callback;
    final boolean flag;

    UnnamedActionThreeBleHandler(CalleBexService act, BleUnnamedActionThreeCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionThree", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnnamedActionThree();
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionThree", callback, error,
                new UnnamedActionThreeRetryAction(this));
    }

}
