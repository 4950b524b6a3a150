package com.callebex.sdk.csm;

/**
 * Unit of a vehicle's energy level, as the server names it.
 */
public enum FuelUnit {
    PERCENT,
    LITER
}
