package com.callebex.sdk.csm;

/**
 * Unit of a vehicle's mileage, as the server names it.
 */
public enum OdometerUnit {
    KILOMETER,
    MILE
}
