package com.callebex.sdk.callback;

import com.callebex.sdk.database.VehicleSynthesis;

final class BleManager$14$3$5 implements Runnable {
	private BleManager$14$3 callback;

	private VehicleSynthesis synthesis;

	BleManager$14$3$5(BleManager$14$3 callback,
			VehicleSynthesis synthesis) {
		this.callback = callback;
		this.synthesis = synthesis;
	}

	/**
	 * Posted by sendToVehicle; passes the vehicle synthesis to the action's handler.
	 */
	public void run() {
		this.callback.parent.handler.notifySynthesis(this.synthesis);
	}
}
