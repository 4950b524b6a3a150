/*
 * Packs one vehicle action and the two halves of a virtual key token into two 19-byte frames, then
 * writes them in order through a write queue run on the BLE manager's GATT executor. Before
 * anything is queued, run() checks the connection, sets the manager's current key and installs an
 * ActionCallback. That callback turns each action outcome into a small Runnable posted to the
 * manager's handler, which then notifies the action's BleActionHandler. When confirmation is
 * required, the task also schedules a vehicle read with itself as the data callback, and
 * TokenPart2WriteCallback starts that read once the second frame is written. The read's result or
 * error comes back to onVehicleData or onSynthesisError, which update the manager's shared action
 * callback and pending-events flag.
 */
package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.callback.gatt.BleTokenWriteCallback;
import com.callebex.sdk.callback.gatt.BleWriteQueue;
import com.callebex.sdk.callback.gatt.request.BleWriteRequest;
import com.callebex.sdk.callback.listener.VehicleDataCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexUtil;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.VirtualKey;
import com.callebex.sdk.service.ble.enumerator.BleError;

import java.nio.ByteBuffer;

/**
 * Sends one vehicle action as two token frames. When confirmation is required, it also schedules a
 * vehicle read whose result goes to the action callback.
 */
final class VehicleActionTask implements BleTokenWriteCallback,
		VehicleDataCallback, Runnable {

	/**
	 * Its id fills the last two bytes of each frame. The same key becomes the manager's current
	 * key and is passed to the vehicle read.
	 */
	private Key key;
	/**
	 * Passed unchanged to scheduleVehicleRead when confirmation is required; run() does not
	 * otherwise act on it.
	 */
	private boolean retryFlag;
	/**
	 * Supplies the two hex token halves, copied into bytes 1-16 of frame 1 and frame 2
	 * respectively.
	 */
	private VirtualKey virtualKey;
	/**
	 * Decides both whether run() schedules a vehicle read and whether TokenPart2WriteCallback
	 * starts it; it is also passed on to ActionCallback.
	 */
	final boolean requiresConfirmation;
	final VehicleAction action;
	/**
	 * Receives errors from this task and, through posted tasks, the finish, confirmation and
	 * synthesis notifications.
	 */
	final BleActionHandler handler;
	final BleManager bleManager;

	VehicleActionTask(BleManager bleManager, Key key,
			VehicleAction action, VirtualKey virtualKey, boolean requireConfirmation, BleActionHandler handler, boolean retryFlag) {
		this.bleManager = bleManager;
		this.key = key;
		this.action = action;
		this.virtualKey = virtualKey;
		this.requiresConfirmation = requireConfirmation;
		this.handler = handler;
		this.retryFlag = retryFlag;
	}

	public void run() {
		// Each frame: action byte, 16 bytes of a token half, 2 bytes of the key id
		byte[] actionWithToken = new byte[19];
		byte[] actionWithToken2 = new byte[19];
		// The key id is written big-endian into 8 bytes. Frame 1 takes bytes 4-5 and frame 2 takes
		// bytes 6-7, so only the low 32 bits are sent. For example, id 0x12345678 puts 0x12 0x34
		// in frame 1 and 0x56 0x78 in frame 2.
		byte[] keyIdBuffer = ByteBuffer.allocate(8)
				.putLong(this.key.getId()).array();
		// The cast keeps only the low 8 bits of the action value, so a value of 0x101 would be
		// sent as 0x01.
		byte[] actionArray = new byte[]{(byte) action.getValue()};
		System.arraycopy(actionArray, 0, actionWithToken, 0, 1);
		// The decoded token part must hold at least 16 bytes, or arraycopy throws an unchecked
		// exception that the BleException catch does not handle. Any bytes beyond 16 are ignored.
		System.arraycopy(HexUtil.hexToBytes(this.virtualKey.getTokenPart1()),
				0, actionWithToken, 1, 16);
		System.arraycopy(keyIdBuffer, 4, actionWithToken, 17, 2);

		System.arraycopy(actionArray, 0, actionWithToken2, 0, 1);
		System.arraycopy(HexUtil.hexToBytes(this.virtualKey.getTokenPart2()),
				0, actionWithToken2, 1, 16);
		System.arraycopy(keyIdBuffer, 6, actionWithToken2, 17, 2);
		try {
			// Any BleException thrown from here on is reported to the handler under
			// "doVehicleAction". Because the connection is checked first, a failure there leaves
			// the current key and action callback untouched.
			BleManager.assertConnected(this.bleManager);
			BleManager.prepareActionState(this.bleManager);
			BleManager.setCurrentKey(this.bleManager, this.key);
			// The action callback is installed before any write is queued or executed.
			BleManager.setActionCallback(this.bleManager, new ActionCallback(this,
					this.requiresConfirmation, this.action));
			BleWriteQueue writeQueue = new BleWriteQueue();
			// Part 1 is queued before part 2. This object completes part 1 and
			// TokenPart2WriteCallback completes part 2.
			writeQueue.enqueue(new BleWriteRequest(
					BleManager.getGatt(bleManager),
					BleUuids.serviceUuid, BleUuids.tokenPart1Uuid, actionWithToken, this));
			writeQueue.enqueue(new BleWriteRequest(
					BleManager.getGatt(bleManager),
					BleUuids.serviceUuid, BleUuids.tokenPart2Uuid, actionWithToken2,
					new TokenPart2WriteCallback(this)));
			// Once the queue is handed over, run() goes straight on to scheduling the read and
			// does not wait for the writes to complete.
			BleManager.getGattExecutor(this.bleManager).execute(writeQueue);
			// This object receives the read result as a VehicleDataCallback and forwards it to the
			// action callback via setSynthesis.
			if (this.requiresConfirmation) {
				// The read is also triggered through the manager's vehicle reader once the second
				// frame is written.
				bleManager.scheduleVehicleRead(this.key, false,
						this.retryFlag, this);
			}
		} catch (BleException e) {
			BleManager.reportError(this.bleManager, "doVehicleAction",
					this.handler, e);
		}
	}

	/**
	 * Completing part 1 only logs. The follow-up read is tied to the part 2 callback alone.
	 */
	public void onTokenPartWritten() {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"token part 1 written !");
	}

	/**
	 * The action callback is looked up from the manager when the data arrives, rather than held by
	 * this task, so the synthesis goes to whichever callback the manager holds at that moment.
	 */
	public void onVehicleData(VehicleSynthesis vehicleSynthesis) {
		BleManager.getActionCallback(this.bleManager).setSynthesis(vehicleSynthesis);
	}

	/**
	 * Uses a different context string from the write failure path, so read failures and write
	 * failures can be told apart in reports.
	 */
	public void onSynthesisError(BleError error) {
		// On a read failure, pending events are cleared before the error is reported.
		BleManager.setPendingEvents(this.bleManager, false);
		BleManager
				.reportError(
						this.bleManager,
						"doVehicleAction::getVehicleData",
						this.handler,
						new BleException(
								error,
								"Error during reading vehicle data after action "
										+ this.action));
	}

	/**
	 * Callback for one vehicle action. Each outcome, except handleEvent, records whether more events
	 * are pending and then posts the caller notification to the BleManager handler.
	 */
	static final class ActionCallback extends BleActionCallback implements
			Runnable {
		/**
		 * Gives each outcome access to the manager, the action handler and the action named in
		 * error messages.
		 */
		final VehicleActionTask parent;

		ActionCallback(VehicleActionTask parent,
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

		/**
		 * The synthesis reaches the handler later, through a SynthesisTask posted to the manager's
		 * handler.
		 */
		public void deliverSynthesis(VehicleSynthesis vehicleSynthesis,
				boolean hasOtherEvents) {
			OtaLogger.log(Log.DEBUG, "BleManager",
					"onVehicleCsmDataReceived::has other events? " + hasOtherEvents);
			BleManager.setPendingEvents(
					parent.bleManager, hasOtherEvents);
			BleManager.getHandler(
					parent.bleManager).post(
					new SynthesisTask(this,
							vehicleSynthesis));
		}

		/**
		 * The confirmed flag is captured in a PerformedTask, so the handler learns the result when
		 * the posted task runs.
		 */
		public void finishConfirmation(boolean confirmed,
				boolean hasOtherEvents) {
			OtaLogger.log(Log.DEBUG, "BleManager",
					"onActionPerformed::has other events? " + hasOtherEvents);
			BleManager.setPendingEvents(
					parent.bleManager, hasOtherEvents);
			BleManager.getHandler(
					parent.bleManager).post(
					new PerformedTask(this,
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
					new OtherEventTask(this,
							value));
		}

		/**
		 * The error is reported directly rather than posted. The message states whether further events
		 * are expected.
		 */
		public void completeWithError(BleError error,
				boolean hasOtherEvents) {
			// With hasOtherEvents false, the message reads "An error occurred when trying to
			// perform the operation <action>, No more events are expected".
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

		/**
		 * Captures the event so the posted run() can dispatch it to the general event callback
		 * instead of the action handler.
		 */
		static final class OtherEventTask implements Runnable {
			private ActionCallback callback;

			private EventValue value;

			OtherEventTask(ActionCallback callback, EventValue evt) {
				this.callback = callback;
				this.value = evt;
			}

			/**
			 * Posted by handleEvent; passes an event received during the action to the general event
			 * callback.
			 */
			public void run() {
				BleManager.getEventCallback(this.callback.parent.bleManager)
						.dispatch(this.value);
			}
		}

		/**
		 * Carries the confirmation result from finishConfirmation to the posted run().
		 */
		static final class PerformedTask implements Runnable {
			private ActionCallback callback;

			private boolean confirmed;

			PerformedTask(ActionCallback callback, boolean b) {
				this.callback = callback;
				this.confirmed = b;
			}

			/**
			 * Posted by finishConfirmation; tells the action's handler whether the action was confirmed.
			 */
			public void run() {
				this.callback.parent.handler.notifyDone(this.confirmed);
			}
		}

		/**
		 * Holds the synthesis until the posted run() hands it to the action's handler.
		 */
		static final class SynthesisTask implements Runnable {
			private ActionCallback callback;

			private VehicleSynthesis synthesis;

			SynthesisTask(ActionCallback callback,
					VehicleSynthesis synthesis) {
				this.callback = callback;
				this.synthesis = synthesis;
			}

			/**
			 * Posted by deliverSynthesis; passes the vehicle synthesis to the action's handler.
			 */
			public void run() {
				this.callback.parent.handler.notifySynthesis(this.synthesis);
			}
		}
	}

	/**
	 * Completion callback for the second frame only; the first frame uses the task itself as its
	 * callback.
	 */
	static final class TokenPart2WriteCallback implements BleTokenWriteCallback {
		private VehicleActionTask parent;

		TokenPart2WriteCallback(VehicleActionTask parent) {
			this.parent = parent;
		}

		/**
		 * Completion of the second token write. The vehicle data read is started only when the
		 * action requires confirmation.
		 */
		public void onTokenPartWritten() {
			OtaLogger.log(Log.DEBUG, "BleManager",
					"token part 2 written !");
			if (parent.requiresConfirmation) {
				BleManager.getVehicleReader(
						parent.bleManager).read();
			}
		}
	}
}
