/*
 * Resends a failed unnamedActionFour request through the service, using the handler's original
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionFourRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionFourBleHandler owner;

    UnnamedActionFourRetryAction(UnnamedActionFourBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionFour(owner.flag, owner.callback);
    }

}
