/*
 * Stored frame linking a Key row and a Vehicle row to its decoded readings, the server action
 * fields and a SyncState. CalleBexService.reportSynthesis marks a new frame NEW and saves it,
 * VehicleSynthesisDao.updateSyncState moves batches to another state, and KeyStore.deleteKey
 * removes every row whose Key column holds the deleted key's id. Every accessor is a plain field
 * read or write and no setter saves, so callers must call save afterwards.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

import java.util.Date;

/**
 * One vehicle data frame read over BLE (raw frame as hex) with what it says, kept until the
 * server has it.
 */
@Table(name = "VehicleSynthesis")
public class VehicleSynthesis extends Model {

    /**
     * Stored as the Key row id; KeyStore.deleteKey and CalleBexService.getVehicleDataHistory
     * filter on this column.
     */
    @Column(name = "Key")
    Key otaKey;

    @Column(name = "Vehicle")
    Vehicle vehicle;

    @Column(name = "SyncState")
    SyncState syncState;

    @Column(name = "Synthesis")
    String synthesis;

    @Column(name = "Result")
    String result;

    /**
     * A primitive, so a row whose action was never selected reads back 0 rather than null.
     */
    @Column(name = "ActionId")
    int actionId;

    @Column(name = "Operation")
    OtaOperation operation;

    @Column(name = "State")
    OtaState state;

    @Column(name = "Date")
    Date date;

    /**
     * Boxed so a missing reading stays null; CalleBexService.getBatteryVoltage returns this value
     * from the last frame read.
     */
    @Column(name = "BatteryVoltage")
    Float batteryVoltage;

    @Column(name = "Mileage")
    Float mileage;

    @Column(name = "DoorsLocked")
    Boolean doorsLocked;

    @Column(name = "EngineRunning")
    Boolean engineRunning;

    public Key getOtaKey() {
        return otaKey;
    }

    public void setOtaKey(Key otaKey) {
        this.otaKey = otaKey;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public SyncState getSyncState() {
        return syncState;
    }

    /**
     * Does not save; VehicleSynthesisDao.updateSyncState and CalleBexService.reportSynthesis call
     * save right after setting it.
     */
    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public String getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(String synthesis) {
        this.synthesis = synthesis;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /** Ties the synthesis to the event that reported its action. */
    public void selectAction(int actionId) {
        this.actionId = actionId;
    }

    public int getActionId() {
        return actionId;
    }

    public OtaOperation getOperation() {
        return operation;
    }

    public void setOperation(OtaOperation operation) {
        this.operation = operation;
    }

    public OtaState getState() {
        return state;
    }

    public void setState(OtaState state) {
        this.state = state;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Float getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(Float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public Float getMileage() {
        return mileage;
    }

    public void setMileage(Float mileage) {
        this.mileage = mileage;
    }

    public Boolean getDoorsLocked() {
        return doorsLocked;
    }

    public void setDoorsLocked(Boolean doorsLocked) {
        this.doorsLocked = doorsLocked;
    }

    public Boolean getEngineRunning() {
        return engineRunning;
    }

    public void setEngineRunning(Boolean engineRunning) {
        this.engineRunning = engineRunning;
    }
}
