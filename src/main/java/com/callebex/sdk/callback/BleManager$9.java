package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Vehicle data listener bound to a key that only logs. Both data and errors are dropped without
 * notifying a caller.
 */
final class BleManager$9 extends BleVehicleDataListener {
	private BleManager owner;

	BleManager$9(BleManager owner, Key key) {
		super(key);
		this.owner = owner;
	}

	public void onVehicleData(final VehicleSynthesis synthesis) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"VehicleData::onVehicleData dropped event");
	}

	public void onSynthesisError(BleError error) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"VehicleData::onSynthesisError " + error
						+ " dropped event");
	}
}
