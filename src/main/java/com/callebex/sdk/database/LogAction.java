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

    @Column(name = "OtaId")
    String otaId;

    @Column(name = "KeyId")
    Long keyId;

    @Column(name = "Usage")
    String usage;

    @Column(name = "Value1")
    String value1;

    @Column(name = "Value2")
    String value2;

    @Column(name = "Value3")
    String value3;

    @Column(name = "Flag")
    boolean flag;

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

    /** The method the use went through. */
    public String getOtaId() {
        return otaId;
    }

    public void setOtaId(String otaId) {
        this.otaId = otaId;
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

    /** Input parameters. */
    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    /** Result. */
    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    /** Notes. */
    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    /** Success. */
    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
