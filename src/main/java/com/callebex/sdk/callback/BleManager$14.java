package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.callback.gatt.BleTokenWriteCallback;
import com.callebex.sdk.callback.gatt.BleWriteQueue;
import com.callebex.sdk.callback.gatt.request.BleWriteRequest;
import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.callback.listener.VehicleDataCallback;
import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexUtil;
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
final class BleManager$14 implements BleTokenWriteCallback,
		VehicleDataCallback, Runnable {

	private Key key;
	private boolean retryFlag;
	private VirtualKey virtualKey;
	final boolean requiresConfirmation;
	final VehicleAction action;
	final BleActionHandler handler;
	final BleManager bleManager;

	BleManager$14(BleManager bleManager, Key key,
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
			BleManager.setActionCallback(this.bleManager, new BleManager$14$3(this,
					this.requiresConfirmation, this.action));
			BleWriteQueue writeQueue = new BleWriteQueue();
			// Part 1 is queued before part 2. This object completes part 1 and BleManager$14$4
			// completes part 2.
			writeQueue.enqueue(new BleWriteRequest(
					BleManager.getGatt(bleManager),
					BleUuids.serviceUuid, BleUuids.tokenPart1Uuid, actionWithToken, this));
			writeQueue.enqueue(new BleWriteRequest(
					BleManager.getGatt(bleManager),
					BleUuids.serviceUuid, BleUuids.tokenPart2Uuid, actionWithToken2,
					new BleManager$14$4(this)));
			BleManager.getActionHandler(this.bleManager).execute(writeQueue);
			// This object receives the read result as a VehicleDataCallback and forwards it to the
			// action callback via setSynthesis.
			if (this.requiresConfirmation) {
				bleManager.scheduleVehicleRead(this.key, false,
						this.retryFlag, this);
			}
		} catch (BleException e) {
			BleManager.reportError(this.bleManager, "doVehicleAction",
					this.handler, e);
		}
	}

	public void onTokenPartWritten() {
		OtaLogger.log(Log.DEBUG, "BleManager",
				"token part 1 written !");
	}

	public void onVehicleData(VehicleSynthesis vehicleSynthesis) {
		BleManager.getActionCallback(this.bleManager).setSynthesis(vehicleSynthesis);
	}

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
}
