/*
 * Pairs the two decoded halves of a vehicle event, each an enum that carries its one-byte wire
 * code. The package-private of lookups turn a raw code into a constant, using a fallback instead
 * of an exception, so a frame with an unlisted code still decodes. toString gives
 * "OPERATION/STATUS", which EventMapper.resultOf stores in result text.
 */
package com.callebex.sdk.csm;

/**
 * Operation and status of a vehicle event. Each has a one-byte code in the event frame (see
 * EventValue).
 */
public final class EventByte {

    public enum OperationExtended {
        UNKNOWN(0x00),
        /**
         * Lock and unlock share their codes with VehicleAction, but the engine codes here sit one
         * below VehicleAction's, because VehicleAction puts UNLOCK_DOORS_NO_AUTH_START at 0x03; so
         * don't convert between the two by code.
         */
        LOCK(0x01),
        UNLOCK(0x02),
        ENGINE_OFF(0x03),
        ENGINE_ON(0x04),
        ACTION_ONE(0x11),
        ACTION_TWO(0x12),
        ACTION_THREE(0x13),
        ACTION_FOUR(0x14),
        ACTION_FIVE(0x15),
        ACTION_SIX(0x16);

        private final int code;

        OperationExtended(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** An unknown code gives UNKNOWN. */
        static OperationExtended of(int code) {
            // The code is compared as an int, so the caller must pass the unsigned byte (0-255),
            // as EventValue does.
            for (OperationExtended operation : values()) {
                if (operation.code == code) return operation;
            }
            return UNKNOWN;
        }
    }

    public enum StatusExtended {
        OK(0x00),
        GRACE_PERIOD(0x01),
        /** Done and confirmed in one event. */
        OPERATION_DONE(0x02),
        /** Confirmation of an earlier OK event. */
        COMPLETED(0x03),
        /**
         * Error statuses start at 0x10, and EventMapper maps each one to its own OtaState.
         */
        REVOKED(0x10),
        INVALID_TOKEN(0x11),
        FAILED(0x12);

        private final int code;

        StatusExtended(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /** An unknown code gives FAILED. */
        static StatusExtended of(int code) {
            for (StatusExtended status : values()) {
                if (status.code == code) return status;
            }
            // Falling back to FAILED means an unrecognised status is reported as a failed action
            // rather than ignored.
            return FAILED;
        }
    }

    private final OperationExtended operationExtended;
    private final StatusExtended statusExtended;

    public EventByte(OperationExtended operationExtended, StatusExtended statusExtended) {
        this.operationExtended = operationExtended;
        this.statusExtended = statusExtended;
    }

    public OperationExtended getOperationExtended() {
        return operationExtended;
    }

    public StatusExtended getStatusExtended() {
        return statusExtended;
    }

    @Override
    public String toString() {
        // For example, "LOCK/OK". EventMapper.resultOf puts this into stored result text, so
        // changing the format changes those texts.
        return operationExtended + "/" + statusExtended;
    }
}
