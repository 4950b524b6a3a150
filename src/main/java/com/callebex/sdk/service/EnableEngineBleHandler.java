/*
 * Receives the outcome of a BLE enableEngine action. Synthesis data and errors go to
 * CalleBexService under the name "enableEngine", and success goes to the caller's callback. On
 * error, an EnableEngineRetryAction holding this handler is passed along, so the same request can
 * be reissued with the same flag and callback.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class EnableEngineBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleEnableEngineCallback callback;
    /**
     * Not read in this class; it is kept so the retry action can pass it back to enableEngine.
     */
    final boolean flag;

    EnableEngineBleHandler(CalleBexService service, BleEnableEngineCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "enableEngine", callback, synthesis);
    }

    @Override
    public final void handleSuccess() {
        // A null callback is allowed; success is then not reported.
        if (callback != null) {
            callback.onEnableEngine();
        }
    }

    @Override
    public final void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "enableEngine", callback, error, new EnableEngineRetryAction(this));
    }
}
