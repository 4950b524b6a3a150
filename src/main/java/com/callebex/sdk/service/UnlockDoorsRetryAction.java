/*
 * Repeats a failed plain unlock by calling unlockDoors with the handler's original flag and
 * callback.
 */
package com.callebex.sdk.service;

final class UnlockDoorsRetryAction extends CalleBexService.RetryAction {

    private UnlockDoorsBleHandler owner;

    UnlockDoorsRetryAction(UnlockDoorsBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unlockDoors(owner.flag, owner.callback);
    }

}
