/*
 * Mutable holder with one package-visible listener field; the nested interface receives a position
 * as two floats.
 */
package com.callebex.sdk.callback;

/**
 * Holds the listener PositionNotifier tells a position to; null when none is set.
 */
final class ListenerHolder {

    interface PositionListener {
        void onPosition(float x, float y);
    }

    PositionListener listener;
}
