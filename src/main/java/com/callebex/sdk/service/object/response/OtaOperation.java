/*
 * Vehicle operations. Four named ones match the door and engine BLE callbacks, and the six unnamed
 * ones match the BleUnnamedAction callbacks.
 */
package com.callebex.sdk.service.object.response;

/**
 * Vehicle operation an event or a vehicle synthesis belongs to.
 */
public enum OtaOperation {
    UNKNOWN,
    LOCK_DOORS,
    UNLOCK_DOORS,
    DISABLE_ENGINE,
    ENABLE_ENGINE,
    UNNAMED_ACTION_ONE,
    UNNAMED_ACTION_TWO,
    UNNAMED_ACTION_THREE,
    UNNAMED_ACTION_FOUR,
    UNNAMED_ACTION_FIVE,
    UNNAMED_ACTION_SIX
}
