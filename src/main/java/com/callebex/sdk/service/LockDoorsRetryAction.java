/*
 * Repeats a failed lock request by calling lockDoors again with the handler's original flag and
 * callback.
 */
package com.callebex.sdk.service;

final class LockDoorsRetryAction extends CalleBexService.RetryAction {

    private LockDoorsBleHandler owner;

    LockDoorsRetryAction(LockDoorsBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.lockDoors(owner.flag, owner.callback);
    }

}
