/*
 * Handles BLE unlock events with a battery-voltage check. Synthesis, start and error events are
 * handled as in the plain unlock handler. When the result arrives, the known voltage is under 12
 * and the check isn't skipped, it asks the service to disable the engine first.
 * DisableEngineUnlockHandler then reports the result once that succeeds. Otherwise the result goes
 * straight to the callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnlockDoorsWithEngineCheckHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnlockDoorsCallback callback;
    /**
     * When true, handlePerformed reports the result at once, whatever the voltage.
     */
    private boolean skipEngineCheck;
    final boolean flag;

    UnlockDoorsWithEngineCheckHandler(CalleBexService act, BleUnlockDoorsCallback listener,
                                      boolean skipCheck, boolean requestVehicleData) {
        service = act; callback = listener; skipEngineCheck = skipCheck; flag = requestVehicleData;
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
        // Below 12 V, disable the engine before reporting the unlock unless the check is skipped
        if (CalleBexService.getBatteryVoltage(service) != null &&
                (CalleBexService.getBatteryVoltage(service) < 12f) &&
                !skipEngineCheck) {
            // Example: at 11.8 with skipEngineCheck false, onUnlockPerformed waits for
            // onDisableEngine. At 12.0, or with a null voltage, it fires immediately in the else
            // branch.
            service.disableEngine(flag, new DisableEngineUnlockHandler(this, result));
        } else {
            if (callback != null) callback.onUnlockPerformed(result);
        }
    }

    @Override
    public void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unlockDoors", callback,
                error, new UnlockDoorsErrorRetryAction(this));
    }

}
