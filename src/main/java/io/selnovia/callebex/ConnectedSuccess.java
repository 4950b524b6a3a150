/*
 * A Success carrying a message plus a flag telling whether a connection exists.
 */
package io.selnovia.callebex;

public class ConnectedSuccess extends Success{
    boolean connected;

    public ConnectedSuccess(String message, boolean connected) {
        super(message);
        this.connected = connected;
    }
}
