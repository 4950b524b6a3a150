/*
 * An enum of commands, each with the byte it writes into a token frame; getValue returns that byte
 * as an int.
 */
package com.callebex.sdk.csm;

/**
 * Actions a key sends to the vehicle; the value is the action byte of the token frames.
 */
public enum VehicleAction {
    LOCK_DOORS(0x01),
    UNLOCK_DOORS(0x02),
    /**
     * This extra unlock variant takes 0x03, so the engine actions here sit one code above
     * EventByte's ENGINE_OFF and ENGINE_ON.
     */
    UNLOCK_DOORS_NO_AUTH_START(0x03),
    DISABLE_ENGINE(0x04),
    ENABLE_ENGINE(0x05),
    UNNAMED_ACTION_ONE(0x11),
    UNNAMED_ACTION_TWO(0x12),
    UNNAMED_ACTION_THREE(0x13),
    UNNAMED_ACTION_FOUR(0x14),
    UNNAMED_ACTION_FIVE(0x15),
    UNNAMED_ACTION_SIX(0x16);

    private final int value;

    VehicleAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
