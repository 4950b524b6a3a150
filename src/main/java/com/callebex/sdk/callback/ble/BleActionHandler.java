/*
 * Forwards each call from the BLE side straight to the handler method a subclass supplies. Each
 * final entry point calls its handle method on the caller's thread, so a subclass only overrides
 * and never wraps the entry points.
 */
package com.callebex.sdk.callback.ble;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Receives the outcome of one vehicle action. The BLE side calls finish, notifyDone and
 * notifySynthesis (and BleManager hands errors to handleError); each hands on to the handle
 * method a subclass overrides.
 */
public abstract class BleActionHandler {

    /**
     * Receives the vehicle data read for the action, as passed to notifySynthesis.
     */
    public abstract void handleSynthesis(VehicleSynthesis synthesis);

    /** The vehicle took the action. */
    public abstract void handleSuccess();

    /** Whether the vehicle confirmed the action; only lock and unlock wait for it. */
    public void handlePerformed(boolean result) {
    }

    public abstract void handleError(BleError error);

    public final void finish() {
        handleSuccess();
    }

    /**
     * The default handlePerformed is empty, so a confirmation is dropped unless a subclass
     * overrides it.
     */
    public final void notifyDone(boolean confirmed) {
        handlePerformed(confirmed);
    }

    public final void notifySynthesis(VehicleSynthesis synthesis) {
        handleSynthesis(synthesis);
    }
}
