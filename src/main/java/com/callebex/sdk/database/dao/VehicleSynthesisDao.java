/*
 * Sets one SyncState on each given VehicleSynthesis and saves each row in turn; an empty list
 * writes nothing.
 */
package com.callebex.sdk.database.dao;

import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.object.SyncState;

import java.util.List;

/**
 * Writes of the stored vehicle syntheses.
 */
public final class VehicleSynthesisDao {

    private VehicleSynthesisDao() {
    }

    public static void updateSyncState(List<VehicleSynthesis> syntheses, SyncState state) {
        for (VehicleSynthesis synthesis : syntheses) {
            synthesis.setSyncState(state);
            synthesis.save();
        }
    }
}
