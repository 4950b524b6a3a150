/*
 * Resends a failed unnamedActionOne request through the service, using the handler's original flag
 * and callback.
 */
package com.callebex.sdk.service;

final class UnnamedActionOneRetryAction extends CalleBexService.RetryAction {

    private UnnamedActionOneBleHandler owner;

    UnnamedActionOneRetryAction(UnnamedActionOneBleHandler act) { owner = act; }

    @Override
    public void retry() {
        owner.service.unnamedActionOne(owner.flag, owner.callback);
    }

}
