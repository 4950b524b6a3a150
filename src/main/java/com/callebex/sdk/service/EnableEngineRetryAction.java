/*
 * Reissues a failed enableEngine call with the flag and callback that its handler holds.
 */
package com.callebex.sdk.service;

final class EnableEngineRetryAction extends CalleBexService.RetryAction {

    private EnableEngineBleHandler owner;

    EnableEngineRetryAction(EnableEngineBleHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void retry() {
        owner.service.enableEngine(owner.flag, owner.callback);
    }
}
