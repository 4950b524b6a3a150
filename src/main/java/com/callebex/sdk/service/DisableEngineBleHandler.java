/*
 * Receives the outcome of a BLE disableEngine action. Synthesis data and errors go to
 * CalleBexService under the name "disableEngine", and success goes to the caller's callback. On
 * error, a DisableEngineRetryAction holding this handler is passed along, so the same request can
 * be reissued with the same flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisableEngineBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleDisableEngineCallback callback;
    /**
     * Not read in this class; it is kept so the retry action can pass it back to disableEngine.
     */
    final boolean flag;

    DisableEngineBleHandler(CalleBexService service, BleDisableEngineCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "disableEngine", callback, synthesis);
    }

    @Override
    public final void handleSuccess() {
        // A null callback is allowed; success is then not reported.
        if (callback != null) {
            callback.onDisableEngine();
        }
    }

    @Override
    public final void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "disableEngine", callback, error, new DisableEngineRetryAction(this));
    }
}
