/*
 * Two-valued doors state; no constant stands for an unknown state.
 */
package com.callebex.sdk.service.object;

/**
 * Doors state as the server reports it in a vehicle status.
 */
public enum DoorsState {
    LOCKED, UNLOCKED
}
