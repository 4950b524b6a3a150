package com.callebex.sdk.callback;

import android.os.AsyncTask;
import android.util.Log;

import com.callebex.sdk.ble.uuid.BleUuids;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.core.util.HexUtil;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.RtcTime;

/**
 * Validates a changed characteristic in doInBackground and dispatches it in onPostExecute, which
 * AsyncTask runs on the main thread.
 */
final class BleManager$3 extends AsyncTask<BleManager.CharacteristicData, Void, BleManager.CharacteristicData> {
	private BleManager owner;

	BleManager$3(BleManager owner) {
		this.owner = owner;
	}

	protected BleManager.CharacteristicData doInBackground(
			BleManager.CharacteristicData... characteristicDatas) {
		return validateCharacteristic(characteristicDatas);
	}

	protected void onPostExecute(BleManager.CharacteristicData characteristicData) {
		// A null result means validation rejected the characteristic, so nothing is dispatched.
		if (characteristicData != null) {
			OtaLogger.log(Log.INFO, "BleManager",
					"Characteristic changed : "
							+ HexUtil.bytesToHex(characteristicData.getValue()));
			// UUIDs are compared as strings ignoring case. Characteristics other than event and
			// RTC are only logged.
			if (characteristicData.getUuid().toString()
					.equalsIgnoreCase(BleUuids.eventUuid.toString())) {
				EventValue evt = new EventValue(
						characteristicData.getValue());
				// While an action is pending, events go to the action callback instead of the
				// general event callback.
				if (BleManager.getPendingAction(owner) != null) {
					BleManager.getActionCallback(owner).onEvent(evt);
				} else {
					BleManager.getEventCallback(owner).dispatch(evt);
				}
			} else if (characteristicData.getUuid().toString()
					.equalsIgnoreCase(BleUuids.rtcUuid.toString())) {
				RtcTime rtc = new RtcTime(characteristicData.getValue());
				// The challenge is forwarded only for NEW_CHALLENGE when the clock is unset or an
				// RTC read was requested. In every other case onRtcSkipped is called.
				if (rtc.getAction() == RtcTime.Action.NEW_CHALLENGE
						&& (!rtc.isTimeSet() || BleManager.isRtcRequested(owner))) {
					BleManager.getRtcCallback(owner).onRtcChallenge(rtc);
				} else {
					BleManager.getRtcCallback(owner).onRtcSkipped();
				}
			}
		}
	}

	/**
	 * Only the first argument is checked and returned. It is rejected if it, its UUID or its value
	 * is null.
	 */
	private synchronized BleManager.CharacteristicData validateCharacteristic(
			BleManager.CharacteristicData... characteristicDatas) {
		BleManager.CharacteristicData object = characteristicDatas[0];
		if (object == null || object.getUuid() == null
				|| object.getValue() == null) {
			OtaLogger.log(Log.ERROR, "BleManager", "returned characteristic is null !!");
			return null;
		}
		return object;
	}
}
