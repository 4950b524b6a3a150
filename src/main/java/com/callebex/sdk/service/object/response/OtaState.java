/*
 * Outcome values that an event or OtaVehicleData carries for its operation.
 */
package com.callebex.sdk.service.object.response;

/**
 * Outcome of a vehicle operation, as an event reports it.
 */
public enum OtaState {
    OK,
    /** The operation was confirmed as done. */
    COMPLETED,
    REVOKED,
    INVALID_TOKEN,
    FAILED
}
