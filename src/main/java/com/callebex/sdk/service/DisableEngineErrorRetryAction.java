/*
 * Retry for a failed engine-disable step after an unlock; it restarts unlockDoors with the first
 * handler's flag and callback.
 */
package com.callebex.sdk.service;

final class DisableEngineErrorRetryAction extends CalleBexService.RetryAction {

    private DisableEngineUnlockHandler owner;

    DisableEngineErrorRetryAction(DisableEngineUnlockHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.handler.service.unlockDoors(owner.handler.flag, owner.handler.callback);
    }

}
