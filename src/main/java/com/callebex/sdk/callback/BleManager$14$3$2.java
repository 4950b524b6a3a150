package com.callebex.sdk.callback;

final class BleManager$14$3$2 implements Runnable {
	private BleManager$14$3 callback;

	private boolean confirmed;

	BleManager$14$3$2(BleManager$14$3 callback, boolean b) {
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
