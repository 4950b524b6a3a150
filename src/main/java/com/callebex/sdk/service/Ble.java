/*
 * BLE contract implemented by CalleBexService. Scanning, connecting, data reads and vehicle
 * actions all use the current key and report BleError.NO_KEY without one; stopScanning, disconnect
 * and isConnectedToVehicle need no key.
 */
package com.callebex.sdk.service;

import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;

/**
 * Vehicle actions over BLE with the active key.
 */
public interface Ble {

    void scan(BleScanCallback callback);

    void stopScanning();

    void connect(boolean flag, BleConnectionCallback callback);

    void disconnect(BleDisconnectionCallback callback);

    /**
     * requestVehicleData asks for a vehicle data read after the action; lockDoors, enableEngine
     * and disableEngine take the same flag.
     */
    void unlockDoors(boolean requestVehicleData, boolean skipEngineCheck, BleUnlockDoorsCallback callback);

    void lockDoors(boolean requestVehicleData, BleLockDoorsCallback callback);

    void getVehicleData(BleVehicleDataCallback callback);

    void enableEngine(boolean requestVehicleData, BleEnableEngineCallback callback);

    void disableEngine(boolean requestVehicleData, BleDisableEngineCallback callback);

    /**
     * True only once the BLE link has been made and reports connected; false before any BLE call.
     */
    boolean isConnectedToVehicle();
}
