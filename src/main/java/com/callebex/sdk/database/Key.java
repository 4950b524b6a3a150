/*
 * The ActiveAndroid model of a key kept on the device. Server identity and validity dates come in
 * through fill, and the token halves and Bluetooth details through fillVirtualKey. getVirtualKey
 * rebuilds a VirtualKey from those columns on each call. The active flag is only set through
 * setActive; nothing here clears it on other rows, so the caller must keep at most one row active.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * Stored key. At most one row is active: the key BLE actions use. The virtual key's tokens are
 * kept in this row.
 */
@Table(name = "Key")
public class Key extends Model {

    @Column(name = "OtaId")
    Long otaId;

    @Column(name = "ExtId")
    String extId;

    @Column(name = "Enabled")
    boolean enabled;

    @Column(name = "Active")
    boolean active;

    @Column(name = "BeginDate")
    Date beginDate;

    @Column(name = "EndDate")
    Date endDate;

    /**
     * Holds a reference to the database Vehicle of this package, not the API model; ActiveAndroid
     * stores it as the row id.
     */
    @Column(name = "Vehicle")
    Vehicle vehicle;

    @Column(name = "TokenPart1")
    String tokenPart1;

    @Column(name = "TokenPart2")
    String tokenPart2;

    @Column(name = "BluetoothName")
    String bluetoothName;

    @Column(name = "BluetoothMacAddress")
    String bluetoothMacAddress;

    /**
     * fill leaves enabled, active and the token fields untouched, so it can refresh the server
     * data without losing stored tokens.
     */
    public void fill(Long otaId, String extId, Date beginDate, Date endDate, Vehicle vehicle) {
        this.otaId = otaId;
        this.extId = extId;
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.vehicle = vehicle;
    }

    /** A key holding tokens is enabled. */
    public void fillVirtualKey(String tokenPart1, String tokenPart2, String bluetoothName, String bluetoothMacAddress) {
        // Both halves are needed to enable the key; with one half null the key stays disabled, yet
        // getVirtualKey still returns a VirtualKey for it.
        this.enabled = tokenPart1 != null && tokenPart2 != null;
        this.tokenPart1 = tokenPart1;
        this.tokenPart2 = tokenPart2;
        this.bluetoothName = bluetoothName;
        this.bluetoothMacAddress = bluetoothMacAddress;
    }

    public Long getOtaId() {
        return otaId;
    }

    public String getExtId() {
        return extId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    /** Null while the key holds no tokens. */
    public VirtualKey getVirtualKey() {
        // A new object is built on each call, so changes made to it are not written back to the
        // row.
        if (tokenPart1 == null && tokenPart2 == null)
            return null;
        return new VirtualKey(tokenPart1, tokenPart2, bluetoothName, bluetoothMacAddress);
    }
}
