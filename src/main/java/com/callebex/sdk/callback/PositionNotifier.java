package com.callebex.sdk.callback;

/**
 * Runnable notifying a position to the listener of a listener holder.
 */
final class PositionNotifier implements Runnable
{
	/** The listener holder to notify. */
	private ListenerHolder host;

	/** X position to notify. */
	private float posX;
	/** Y position to notify. */
	private float posY;

	/**
	 * Default constructor.
	 * 
	 * @param listenerHolder holder of the listener that is notified
	 * @param x X coordinate to notify.
	 * @param y Y coordinate to notify.
	 */
	PositionNotifier(final ListenerHolder listenerHolder, final float x, final float y)
	{
		this.host = listenerHolder;
		// Coordinates are fixed here, at construction.
		this.posX = x;
		this.posY = y;
	}

	/**
	 * Notifies the position if the listener has been set.
	 */
	@Override
	public final void run()
	{
		// The listener is read when this runs, not at construction, so the current listener (if
		// any) is the one notified.
		if (this.host.listener != null)
		{
			this.host.listener.onPosition(this.posX, this.posY);
		}
	}
}
