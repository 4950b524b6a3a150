package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.callback.listener.BleDisconnectCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Disconnect callback that only logs. Both disconnection and errors are dropped without notifying
 * a caller.
 */
final class BleManager$6 implements BleDisconnectCallback {
	private BleManager bleManager;

	BleManager$6(BleManager bleManager) {
		this.bleManager = bleManager;
	}

	public void onDisconnected() {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"DisconnectionCallback::onDisconnected dropped event");
	}

	public void onSdkBleError(BleError error) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"DisconnectionCallback::onSdkBleError "
						+ error + " dropped event");
	}
}
