/*
 * Sets one SyncState on each given LogAction and saves them one by one; an empty list writes
 * nothing.
 */
package com.callebex.sdk.database.dao;

import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

/**
 * Writes of the stored usage log.
 */
public final class LogActionRepository {

    private LogActionRepository() {
    }

    public static void setSyncState(List<LogAction> actions, SyncState state) {
        for (LogAction action : actions) {
            action.setSyncState(state);
            action.save();
        }
    }
}
