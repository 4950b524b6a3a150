/*
 * Translates the raw operation and status of an EventByte into the SDK's OtaOperation and
 * OtaState. It also turns a state that is not a success into a BleError, and builds the result
 * text stored for an action. Every mapping is a plain switch with a catch-all default, so any
 * value not listed falls to UNKNOWN, FAILED or UNKNOWN respectively.
 */
package com.callebex.sdk.core.mapper;

import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

/**
 * Maps vehicle events to the operations, states, errors and results the SDK reports.
 */
public final class EventMapper {

    private EventMapper() {
    }

    public static OtaOperation operationOf(EventByte eventByte) {
        // Each named vehicle operation maps to one OtaOperation. OperationExtended.UNKNOWN, and
        // any value not listed, give OtaOperation.UNKNOWN.
        switch (eventByte.getOperationExtended()) {
            case LOCK: return OtaOperation.LOCK_DOORS;
            case UNLOCK: return OtaOperation.UNLOCK_DOORS;
            case ENGINE_OFF: return OtaOperation.DISABLE_ENGINE;
            case ENGINE_ON: return OtaOperation.ENABLE_ENGINE;
            case ACTION_ONE: return OtaOperation.UNNAMED_ACTION_ONE;
            case ACTION_TWO: return OtaOperation.UNNAMED_ACTION_TWO;
            case ACTION_THREE: return OtaOperation.UNNAMED_ACTION_THREE;
            case ACTION_FOUR: return OtaOperation.UNNAMED_ACTION_FOUR;
            case ACTION_FIVE: return OtaOperation.UNNAMED_ACTION_FIVE;
            case ACTION_SIX: return OtaOperation.UNNAMED_ACTION_SIX;
            default: return OtaOperation.UNKNOWN;
        }
    }

    /** GRACE_PERIOD counts as OK; OPERATION_DONE counts as a confirmation. */
    public static OtaState stateOf(EventByte eventByte) {
        // The two first-step statuses collapse to OK, and the two confirmation statuses to
        // COMPLETED, so after mapping a grace period or a combined done event can no longer be
        // told apart. Any other status, FAILED included, gives FAILED.
        switch (eventByte.getStatusExtended()) {
            case OK:
            case GRACE_PERIOD: return OtaState.OK;
            case OPERATION_DONE:
            case COMPLETED: return OtaState.COMPLETED;
            case REVOKED: return OtaState.REVOKED;
            case INVALID_TOKEN: return OtaState.INVALID_TOKEN;
            default: return OtaState.FAILED;
        }
    }

    public static BleError errorOf(OtaState state) {
        // OK and COMPLETED have no matching error and fall to BleError.UNKNOWN, so this is only
        // meaningful for REVOKED, INVALID_TOKEN or FAILED.
        switch (state) {
            case REVOKED: return BleError.KEY_REVOKED;
            case INVALID_TOKEN: return BleError.INVALID_TOKEN;
            case FAILED: return BleError.ACTION_FAILED;
            default: return BleError.UNKNOWN;
        }
    }

    /**
     * The result text of an action: "OPERATION/STATUS" of the event, after the vehicle data
     * frame (hex) and a ';' when one is given.
     */
    public static String resultOf(String synthesis, EventByte eventByte) {
        // For example, synthesis "0A1B" with a LOCK/OK event gives "0A1B;LOCK/OK", and a null
        // synthesis gives just "LOCK/OK". The event part comes from EventByte.toString.
        return (synthesis == null ? "" : synthesis + ";") + eventByte;
    }
}
