/*
 * A plain enum of vehicle energy kinds, whose constant names are the server's own terms.
 */
package com.callebex.sdk.csm;

/**
 * Energy of a vehicle, as the server names it.
 */
public enum EnergyType {
    FUEL,
    ELECTRIC,
    HYBRID
}
