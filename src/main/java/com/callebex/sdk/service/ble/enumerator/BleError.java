/*
 * Errors passed to BleErrorCallback.onBleError; any BLE callback may receive any of them.
 * INVALID_TOKEN and KEY_REVOKED exist beside OtaState's INVALID_TOKEN and REVOKED, which events
 * report instead.
 */
package com.callebex.sdk.service.ble.enumerator;

/**
 * Errors reported to the BLE callbacks.
 */
public enum BleError {
    UNKNOWN,
    /** Bluetooth is off or missing on this device. */
    BLUETOOTH_OFF,
    /** No active key to act with. */
    NO_KEY,
    /** The scan ended without finding the vehicle of the active key. */
    DEVICE_NOT_FOUND,
    CONNECTION_FAILED,
    NOT_CONNECTED,
    OPERATION_ABORTED,
    /** The vehicle did not answer an action in time. */
    TIME_OUT_ACTION,
    /** The vehicle refused the token frames. */
    INVALID_TOKEN,
    KEY_REVOKED,
    ACTION_FAILED,
    /** The vehicle data could not be read. */
    VEHICLE_DATA_FAILED
}
