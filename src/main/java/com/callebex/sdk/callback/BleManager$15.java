package com.callebex.sdk.callback;

import android.util.Log;

import com.callebex.sdk.ble.error.BleException;
import com.callebex.sdk.callback.gatt.request.BleDisconnectRequest;
import com.callebex.sdk.callback.listener.BleDisconnectCallback;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.ble.enumerator.BluetoothState;

/**
 * Disconnect task. It aborts any connection attempt or action in progress with OPERATION_ABORTED,
 * then queues the GATT disconnect.
 */
final class BleManager$15 implements Runnable {
	final BleManager bleManager;
	private BleDisconnectCallback callback;

	BleManager$15(BleManager bleManager, BleDisconnectCallback callback) {
		this.bleManager = bleManager;
		this.callback = callback;
	}

	public void run() {
		try {
			// Being unconnected, scanning or disconnected all throw here. The catch only logs and
			// calls handleDisconnectFailure, so the disconnect callback is never stored.
			BleManager.assertConnected(bleManager);
			BleManager.abortIfInState(bleManager, BluetoothState.SCANNING,
					BleError.NOT_CONNECTED);
			BleManager.abortIfInState(bleManager, BluetoothState.DISCONNECTED,
					BleError.NOT_CONNECTED);
			// A connection attempt still under way gets OPERATION_ABORTED on the handler, and the
			// connecting state is cleared after that callback returns.
			if (BleManager.getStateRef(bleManager).get() == BluetoothState.CONNECTING) {
				BleManager.getHandler(bleManager)
						.post(new Runnable() {
							public void run() {
								BleManager.getConnectCallback(bleManager)
										.onConnectionError(
												BleManager.getConnectingKey(bleManager),
												BleError.OPERATION_ABORTED);
								BleManager.clearConnecting(bleManager);
							}
						});
			}
			bleManager.resetSession();
			// The action handler finishes at once, but the action callback's error and its removal
			// are posted, so they run after this task has completed.
			if (BleManager.getActionPending(bleManager).get()) {
				BleManager.getActionHandler(bleManager)
						.finish();
				BleManager.getHandler(bleManager)
						.post(new Runnable() {
							public void run() {
								BleManager.getActionCallback(bleManager)
										.completeWithError(
												BleError.OPERATION_ABORTED,
												false);
								BleManager.setActionCallback(bleManager, null);
							}
						});
			}
			BleManager.setDisconnectCallback(bleManager, this.callback);
			// The pending flag is cleared before the disconnect request is executed. The state
			// becomes DISCONNECTING only after the request is handed over.
			BleManager.getActionPending(bleManager).set(false);
			BleManager.getActionHandler(bleManager)
					.executeDisconnect(
							new BleDisconnectRequest(BleManager.getGatt(bleManager)));
			BleManager.setState(bleManager, BluetoothState.DISCONNECTING);
		} catch (BleException e) {
			OtaLogger.log(Log.WARN,
					"BleManager",
					"disconnect :: Error during disconnection because "
							+ e.getError() + ", with message: "
							+ e.getMessage());
			bleManager.handleDisconnectFailure();
		}
	}
}
