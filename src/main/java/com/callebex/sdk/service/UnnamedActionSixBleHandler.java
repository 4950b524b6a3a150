/*
 * Receives the outcome of a BLE unnamedActionSix action. Synthesis data and errors go to
 * CalleBexService under the name "unnamedActionSix", and success goes to the caller's callback. On
 * error, a new UnnamedActionSixRetryAction built from this handler is passed to handleBleFailure.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class UnnamedActionSixBleHandler extends BleActionHandler {

    final CalleBexService service;
    final BleUnnamedActionSixCallback callback;
    /**
     * Not read in this class; it is kept with the callback so the retry action built from this
     * handler can reach both.
     */
    final boolean flag;

    UnnamedActionSixBleHandler(CalleBexService service, BleUnnamedActionSixCallback callback, boolean flag) {
        this.service = service;
        this.callback = callback;
        this.flag = flag;
    }

    @Override
    public final void handleSynthesis(VehicleSynthesis synthesis) {
        CalleBexService.reportSynthesis(service, "unnamedActionSix", callback, synthesis);
    }

    @Override
    public final void handleSuccess() {
        // A null callback is allowed; success is then not reported.
        if (callback != null) {
            callback.onUnnamedActionSix();
        }
    }

    @Override
    public final void handleError(BleError error) {
        CalleBexService.handleBleFailure(service, "unnamedActionSix", callback, error,
                new UnnamedActionSixRetryAction(this));
    }
}
