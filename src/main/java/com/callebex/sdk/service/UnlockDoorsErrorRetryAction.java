/*
 * Retry for a failed unlock that began with an engine check. It calls unlockDoors again with the
 * handler's flag and callback.
 */
package com.callebex.sdk.service;

final class UnlockDoorsErrorRetryAction extends CalleBexService.RetryAction {

    private UnlockDoorsWithEngineCheckHandler owner;

    UnlockDoorsErrorRetryAction(UnlockDoorsWithEngineCheckHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unlockDoors(owner.flag, owner.callback);
    }

}
