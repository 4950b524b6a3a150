/*
 * Resends a failed unnamedActionFive request through the service, using the handler's original
 * flag and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionFiveRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionFiveBleHandler owner;

    UnnamedActionFiveRetryAction(UnnamedActionFiveBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionFive(owner.flag, owner.callback);
    }

}
