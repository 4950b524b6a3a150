/*
 * Failure path of the usage-log upload: it prepares the store through the service, then marks
 * every action of the callback's batch NEW again.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.database.dao.LogActionRepository;
import com.callebex.sdk.service.object.SyncState;

/**
 * Runs from onFailure: the sent actions go back to NEW, so the next sync sends them again.
 */
final class SyncLogActionsFailureTask implements Runnable {

    private SyncLogActionsCallback callback;

    SyncLogActionsFailureTask(SyncLogActionsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The store is prepared before setSyncState writes to it.
        CalleBexService.prepareUsageLogStore(callback.owner.service);
        LogActionRepository.setSyncState(callback.actions, SyncState.NEW);
    }
}
