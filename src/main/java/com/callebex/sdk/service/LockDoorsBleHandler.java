/*
 * Forwards the stages of a BLE lock-doors request to the caller's callback. Vehicle synthesis goes
 * through the service's shared reporter under "lockDoors", and start and result go straight to the
 * callback when one is set. Errors go to the shared BLE failure handler with a retry that repeats
 * the request.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class LockDoorsBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleLockDoorsCallback callback;
    /**
     * Kept only so a retry can pass it back to lockDoors unchanged.
     */
    final boolean flag;

    LockDoorsBleHandler(CalleBexService act, BleLockDoorsCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "lockDoors", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onLockingDoors();
    }

    @Override
    public void handlePerformed(boolean result) {
        if (callback != null) callback.onLockPerformed(result);
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "lockDoors", callback, error, new LockDoorsRetryAction(this));
    }

}
