/*
 * An ActiveAndroid row for one key use, with plain getters and setters. syncState records whether
 * the server has the row, and ListConverter.toActions turns rows into ActionLog records.
 */
package com.callebex.sdk.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.callebex.sdk.service.object.SyncState;

import java.util.Date;

/**
 * One recorded key use of the usage log, kept until the server has it.
 */
@Table(name = "LogAction")
public class LogAction extends Model {

    @Column(name = "SyncState")
    SyncState syncState;

    @Column(name = "Date")
    Date date;

    /**
     * The method is stored in the column named OtaId, so a query by column name must use that
     * name.
     */
    @Column(name = "OtaId")
    String method;

    @Column(name = "KeyId")
    Long keyId;

    @Column(name = "Usage")
    String usage;

    /**
     * Input params, result and notes live in the columns Value1, Value2 and Value3;
     * ListConverter.toActions copies each one to the ActionLog field of the same meaning.
     */
    @Column(name = "Value1")
    String inputParams;

    @Column(name = "Value2")
    String result;

    @Column(name = "Value3")
    String notes;

    /**
     * The success flag lives in the column named Flag.
     */
    @Column(name = "Flag")
    boolean success;

    public SyncState getSyncState() {
        return syncState;
    }

    public void setSyncState(SyncState syncState) {
        this.syncState = syncState;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getInputParams() {
        return inputParams;
    }

    public void setInputParams(String inputParams) {
        this.inputParams = inputParams;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
