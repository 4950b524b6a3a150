/*
 * Receives the reply of a log upload. On failure, a SyncLogActionsFailureTask built from this
 * object runs on the executor. On success, this object itself runs on the executor and deletes the
 * uploaded log rows.
 */
package com.callebex.sdk.service;

import com.activeandroid.query.Delete;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

final class SyncLogActionsCallback implements ApiCallback<Void>, Runnable {

    final SyncLogActionsTask owner;
    /**
     * The rows that were sent; run() does not read it.
     */
    final List actions;

    SyncLogActionsCallback(SyncLogActionsTask owner, List actions) {
        this.owner = owner;
        this.actions = actions;
    }

    @Override
    public final void onFailure(HttpStatus status, ApiCode apicode) {
        CalleBexService.getExecutor(owner.service).execute(new SyncLogActionsFailureTask(this));
    }

    @Override
    public final void onSuccess(Void resp) {
        // On success this object's run() is executed through getExecutor.
        CalleBexService.getExecutor(owner.service).execute(this);
    }

    @Override
    public final void run() {
        CalleBexService.prepareUsageLogStore(owner.service);
        // Deletes every LogAction in SYNC_IN_PROGRESS, not only those in actions.
        // SyncLogActionsTask sends nothing while any such row exists, so in this flow those rows
        // are the ones from this upload.
        new Delete().from(LogAction.class).where("SyncState = ?", SyncState.SYNC_IN_PROGRESS).execute();
    }
}
