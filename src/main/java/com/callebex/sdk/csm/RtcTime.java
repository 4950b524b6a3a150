/*
 * Parses one clock-characteristic notification into its action, its clock-set flag and its
 * challenge. The challenge is kept as upper-case hex text from HexUtil.bytesToHex.
 */
package com.callebex.sdk.csm;

import com.callebex.sdk.core.util.HexUtil;

import java.util.Arrays;

/**
 * A notification of the vehicle's clock (RTC) characteristic. Frame layout (10 bytes):
 * <pre>
 * byte 0     action code: 0x01 NEW_CHALLENGE, 0x02 TIME_SET
 * byte 1     1 when the vehicle's clock is set, else 0
 * bytes 2-9  module random: the challenge the server's RTC time must answer
 * </pre>
 * The answer, written back to the same characteristic, is the server's RTC time for the challenge,
 * its hex text as bytes.
 */
public final class RtcTime {

    public enum Action {
        NEW_CHALLENGE,
        TIME_SET
    }

    private final Action action;
    private final boolean timeSet;
    private final String moduleRandom;

    public RtcTime(byte[] frame) {
        // Only 0x01 gives NEW_CHALLENGE; any other first byte, or an empty frame, reads as
        // TIME_SET.
        this.action = frame.length > 0 && frame[0] == 0x01 ? Action.NEW_CHALLENGE : Action.TIME_SET;
        // Any non-zero second byte counts as set.
        this.timeSet = frame.length > 1 && frame[1] != 0;
        // Both bounds are clamped to the frame length, so a short frame gives a shorter or empty
        // challenge instead of throwing. For example, a 6-byte frame gives 4 bytes, which is 8 hex
        // characters, and any bytes past index 9 are ignored.
        this.moduleRandom = HexUtil.bytesToHex(Arrays.copyOfRange(frame, Math.min(2, frame.length),
                Math.min(10, frame.length)));
    }

    public Action getAction() {
        return action;
    }

    public boolean isTimeSet() {
        return timeSet;
    }

    /** The challenge as hex text, as the server's RTC time request takes it. */
    public String getModuleRandom() {
        return moduleRandom;
    }
}
