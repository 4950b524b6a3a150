package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.callback.listener.BleRssiCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * RSSI callback that only logs. Both readings and errors are dropped, so no caller is notified.
 */
final class BleManager$10 implements BleRssiCallback {
	private BleManager bleManager;

	BleManager$10(BleManager bleManager) {
		this.bleManager = bleManager;
	}

	public void onRssiRead(int rssi, int txPower) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Rssi::onRssiRead dropped event: " + rssi + ", tx: " + txPower);
	}

	public void onSdkBleError(BleError error) {
		OtaLogger.log(Log.DEBUG, "BleManager", "Rssi::onSdkBleError "
				+ error + " dropped event");
	}
}
