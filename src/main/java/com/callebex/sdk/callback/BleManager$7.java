package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Action callback that logs and drops every outcome. It still records the pending-events flag,
 * except in handleEvent, so BleManager's state stays current with no listener.
 */
final class BleManager$7 extends BleActionCallback {
	private BleManager owner;

	BleManager$7(BleManager owner) {
		this.owner = owner;
	}

	public void onActionDone(boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Action::onActionReceived "
						+ (hasOtherEvents ? "has other event" : "")
						+ " dropped event");
		BleManager.setPendingEvents(owner, hasOtherEvents);
	}

	public void sendToVehicle(VehicleSynthesis synthesis,
			boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Action::onActionPerformed "
						+ (hasOtherEvents ? "has other event" : "")
						+ " dropped event");
		BleManager.setPendingEvents(owner, hasOtherEvents);
	}

	public void finishConfirmation(boolean confirmed,
			boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Action::onActionPerformed " + confirmed
						+ (hasOtherEvents ? " and has other event" : "")
						+ " dropped event");
		BleManager.setPendingEvents(owner, hasOtherEvents);
	}

	/**
	 * Dropped without touching the pending-events flag, matching BleManager$14$3.handleEvent.
	 */
	public void handleEvent(EventValue event) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Action::onOtherOperation dropped event");
	}

	public void completeWithError(BleError error, boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"Action::onActionError "
						+ error
						+ (hasOtherEvents ? " and has other event" : "")
						+ " dropped event");
		BleManager.setPendingEvents(owner, hasOtherEvents);
	}
}
