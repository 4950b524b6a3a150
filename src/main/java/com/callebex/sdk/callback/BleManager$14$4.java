package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.callback.gatt.BleTokenWriteCallback;
import com.callebex.sdk.core.tool.OtaLogger;

final class BleManager$14$4 implements BleTokenWriteCallback {
	private BleManager$14 parent;

	BleManager$14$4(BleManager$14 parent) {
		this.parent = parent;
	}

	/**
	 * Completion of the second token write. retryWrite is triggered only when the action requires
	 * confirmation.
	 */
	public void onTokenPartWritten() {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"token part 2 written !");
		if (parent.requiresConfirmation) {
			BleManager.getRetryHandler(
					parent.bleManager).retryWrite();
		}
	}
}
