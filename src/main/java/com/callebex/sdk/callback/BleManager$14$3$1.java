package com.callebex.sdk.callback;

import com.callebex.sdk.csm.EventValue;

final class BleManager$14$3$1 implements Runnable {
	private BleManager$14$3 callback;

	private EventValue value;

	BleManager$14$3$1(BleManager$14$3 callback, EventValue evt) {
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
