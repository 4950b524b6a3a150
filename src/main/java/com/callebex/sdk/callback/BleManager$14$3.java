package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

/**
 * Callback for one vehicle action. Each outcome, except handleEvent, records whether more events
 * are pending and then posts the caller notification to the BleManager handler.
 */
final class BleManager$14$3 extends BleActionCallback implements
		Runnable {
	final BleManager$14 parent;

	BleManager$14$3(BleManager$14 parent,
			boolean requiresConfirmation, VehicleAction action) {
		super(requiresConfirmation, action);
		this.parent = parent;
	}

	/**
	 * Posting this object runs run(), which finishes the handler. The pending flag is set before
	 * posting, so it is already current when finish runs.
	 */
	public void onActionDone(boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"onActionReceived::has other events? " + hasOtherEvents);
		BleManager.setPendingEvents(
				parent.bleManager, hasOtherEvents);
		BleManager.getHandler(
				parent.bleManager).post(this);
	}

	public void sendToVehicle(VehicleSynthesis vehicleSynthesis,
			boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"onVehicleCsmDataReceived::has other events? " + hasOtherEvents);
		BleManager.setPendingEvents(
				parent.bleManager, hasOtherEvents);
		BleManager.getHandler(
				parent.bleManager).post(
				new BleManager$14$3$5(this,
						vehicleSynthesis));
	}

	public void finishConfirmation(boolean confirmed,
			boolean hasOtherEvents) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"onActionPerformed::has other events? " + hasOtherEvents);
		BleManager.setPendingEvents(
				parent.bleManager, hasOtherEvents);
		BleManager.getHandler(
				parent.bleManager).post(
				new BleManager$14$3$2(this,
						confirmed));
	}

	/**
	 * Unlike the other outcomes, this leaves the pending-events flag unchanged.
	 */
	public void handleEvent(final EventValue value) {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"onOtherOperation: " + value.toString());
		BleManager.getHandler(
				parent.bleManager).post(
				new BleManager$14$3$1(this,
						value));
	}

	/**
	 * The error is reported directly rather than posted. The message states whether further events
	 * are expected.
	 */
	public void completeWithError(BleError error,
			boolean hasOtherEvents) {
		BleManager.setPendingEvents(
				parent.bleManager, hasOtherEvents);
		BleManager
				.reportError(
						parent.bleManager,
						"doVehicleAction",
						parent.handler,
						new BleException(
								error,
								"An error occurred when trying to perform the operation "
										+ parent.action
										+ ", "
										+ (hasOtherEvents ? "Other events are expected"
												: "No more events are expected")));
	}

	/**
	 * Runs only when posted by onActionDone.
	 */
	public void run() {
		parent.handler.finish();
	}
}
