/*
 * Finishes an unlock that needed the engine disabled. Once disabling succeeds, it reports the
 * unlock result it stored earlier. On a BLE error it calls the shared failure handler with a retry
 * that restarts the whole unlock.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;

final class DisableEngineUnlockHandler extends BleDisableEngineCallback {

    final UnlockDoorsWithEngineCheckHandler handler;
    /**
     * Unlock outcome handed over by handlePerformed, held back until the engine is disabled.
     */
    private boolean unlocked;

    DisableEngineUnlockHandler(UnlockDoorsWithEngineCheckHandler act, boolean result) {
        handler = act; unlocked = result;
    }

    @Override
    public void onDisableEngine() {
        if (handler.callback != null) handler.callback.onUnlockPerformed(unlocked);
    }

    @Override
    public void onBleError(BleError error) {
        CalleBexService.handleBleFailure(handler.service, "unlockDoors", handler.callback,
                error, new DisableEngineErrorRetryAction(this));
    }

}
