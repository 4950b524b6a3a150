/*
 * Resends a failed unnamedActionThree request through the service, using the handler's original
 * flag and callback each time.
 */
package com.callebex.sdk.service;

final class UnnamedActionThreeRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionThreeBleHandler owner;

    UnnamedActionThreeRetryAction(UnnamedActionThreeBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionThree(owner.flag, owner.callback);
    }

}
