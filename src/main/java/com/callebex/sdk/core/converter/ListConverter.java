/*
 * Turns stored VehicleSynthesis and LogAction rows into the SynthesisRecord and ActionLog models
 * sent to the server. It makes one new record per row, keeping the input order. Enum values go out
 * as their names and dates as Joda DateTime, and a null field stays null throughout.
 */
package com.callebex.sdk.core.converter;

import com.callebex.sdk.api.model.data.ActionLog;
import com.callebex.sdk.api.model.data.SynthesisRecord;
import com.callebex.sdk.database.LogAction;
import com.callebex.sdk.database.VehicleSynthesis;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored rows into the records the server receives.
 */
public final class ListConverter {

    private ListConverter() {
    }

    /** Empty for null. */
    public static List<SynthesisRecord> toSynthesisList(List<VehicleSynthesis> syntheses) {
        List<SynthesisRecord> records = new ArrayList<>();
        if (syntheses == null)
            return records;
        for (VehicleSynthesis synthesis : syntheses) {
            SynthesisRecord record = new SynthesisRecord();
            record.setRawSynthesis(synthesis.getSynthesis());
            record.setEventRollingId(synthesis.getActionId());
            // Every record is flagged as captured over BLE, whatever the row holds.
            record.setBleCaptured(true);
            // The operation and the state go out as their name() text, for example an operation
            // LOCK_DOORS as "LOCK_DOORS". A null value stays null instead of throwing.
            record.setOperationCode(synthesis.getOperation() == null ? null : synthesis.getOperation().name());
            record.setOperationState(synthesis.getState() == null ? null : synthesis.getState().name());
            record.setResult(synthesis.getResult());
            records.add(record);
        }
        return records;
    }

    /**
     * Unlike toSynthesisList, a null list throws NullPointerException here.
     */
    public static List<ActionLog> toActions(List<LogAction> actions) {
        List<ActionLog> logs = new ArrayList<>();
        for (LogAction action : actions) {
            ActionLog log = new ActionLog();
            log.setLogId(action.getId());
            log.setSender(action.getUsage());
            log.setKeyId(action.getKeyId());
            // Joda's DateTime(Object) keeps the instant of the Date in the default time zone.
            log.setDatetime(action.getDate() == null ? null : new DateTime(action.getDate()));
            log.setMethod(action.getMethod());
            log.setInputParams(action.getInputParams());
            log.setResult(action.getResult());
            log.setNotes(action.getNotes());
            log.setSuccess(action.isSuccess());
            logs.add(log);
        }
        return logs;
    }
}
