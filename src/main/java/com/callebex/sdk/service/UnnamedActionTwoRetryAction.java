/*
 * Resends a failed unnamedActionTwo request through the service, using the handler's original flag
 * and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionTwoRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionTwoBleHandler owner;

    UnnamedActionTwoRetryAction(UnnamedActionTwoBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionTwo(owner.flag, owner.callback);
    }

}
