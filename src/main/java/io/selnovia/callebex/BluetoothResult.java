/*
 * Result object holding one flag: whether the Bluetooth permission is enabled.
 */
package io.selnovia.callebex;

public class BluetoothResult extends JObject {
    boolean permissionEnabled;

    public BluetoothResult(boolean permissionEnabled) {
        this.permissionEnabled = permissionEnabled;
    }
}
