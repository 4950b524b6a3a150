/*
 * States of the vehicle link, from DISCONNECTED through scanning and connecting to CONNECTED and
 * back.
 */
package com.callebex.sdk.service.ble.enumerator;

/**
 * Connection state of the BLE link to the vehicle.
 */
public enum BluetoothState {
    DISCONNECTED,
    SCANNING,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
