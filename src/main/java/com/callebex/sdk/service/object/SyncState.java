/*
 * Upload states; SyncLogActionsFailureTask moves a failed batch back to NEW.
 */
package com.callebex.sdk.service.object;

/**
 * Upload state of a stored row (vehicle synthesis, usage log entry).
 */
public enum SyncState {
    NEW, SYNC_IN_PROGRESS, SYNCHRONIZED
}
