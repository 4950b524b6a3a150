/*
 * Immutable holder of a key's two tokens and its BLE name and MAC address. Only code in this
 * package can build one, and the getters return the four strings as given.
 */
package com.callebex.sdk.database;

/**
 * Tokens and BLE address of a key, kept in the key's row. Tokens are hex text of 16 bytes.
 */
public class VirtualKey {

    private final String tokenPart1;
    private final String tokenPart2;
    private final String bluetoothName;
    private final String bluetoothMacAddress;

    /**
     * Package-private, so instances come only from com.callebex.sdk.database; null arguments are
     * kept as null.
     */
    VirtualKey(String tokenPart1, String tokenPart2, String bluetoothName, String bluetoothMacAddress) {
        this.tokenPart1 = tokenPart1;
        this.tokenPart2 = tokenPart2;
        this.bluetoothName = bluetoothName;
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public String getTokenPart1() {
        return tokenPart1;
    }

    public String getTokenPart2() {
        return tokenPart2;
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }
}
