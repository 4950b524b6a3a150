/*
 * Reissues a failed disableEngine call with the flag and callback that its handler holds.
 */
package com.callebex.sdk.service;

final class DisableEngineRetryAction extends CalleBexService.RetryAction {

    private DisableEngineBleHandler owner;

    DisableEngineRetryAction(DisableEngineBleHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.service.disableEngine(owner.flag, owner.callback);
    }
}
