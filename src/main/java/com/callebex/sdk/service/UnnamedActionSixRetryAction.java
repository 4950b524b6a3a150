/*
 * Resends a failed unnamedActionSix request through the service, using the handler's original flag
 * and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionSixRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionSixBleHandler owner;

    UnnamedActionSixRetryAction(UnnamedActionSixBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionSix(owner.flag, owner.callback);
    }

}
