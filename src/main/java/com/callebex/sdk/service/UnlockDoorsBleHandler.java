/*
 * Forwards the stages of a plain BLE unlock-doors request to the caller's callback. Vehicle
 * synthesis goes through the service's shared reporter under "unlockDoors", and start and result
 * go straight to the callback when one is set. Errors go to the shared BLE failure handler with a
 * retry that resends the same unlock.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnlockDoorsBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnlockDoorsCallback callback;
    /**
     * Kept only so a retry can pass it back to unlockDoors unchanged.
     */
    final boolean flag;

    UnlockDoorsBleHandler(CalleBexService act, BleUnlockDoorsCallback listener, boolean requestVehicleData) {
        service = act; callback = listener; flag = requestVehicleData;
    }

    @Override
    public void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unlockDoors", callback, synthesis);
    }

    @Override
    public void handleSuccess() {
        if (callback != null) callback.onUnlockingDoors();
    }

    @Override
    public void handlePerformed(boolean result) {
        if (callback != null) callback.onUnlockPerformed(result);
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unlockDoors", callback, error, new UnlockDoorsRetryAction(this));
    }

}
