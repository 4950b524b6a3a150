/*
 * Decodes an event notification into an EventByte and an action id, or takes both ready-made
 * through the second constructor.
 */
package com.callebex.sdk.csm;

/**
 * A vehicle event, as notified on the event characteristic. Frame layout (6 bytes):
 * <pre>
 * byte 0     operation code (EventByte.OperationExtended)
 * byte 1     status code (EventByte.StatusExtended)
 * bytes 2-5  action id, big-endian: the vehicle's running number of the action
 * </pre>
 * A shorter frame reads its missing bytes as 0.
 */
public final class EventValue {

    private final EventByte eventByte;
    private final int actionId;

    public EventValue(byte[] frame) {
        this.eventByte = new EventByte(EventByte.OperationExtended.of(at(frame, 0)),
                EventByte.StatusExtended.of(at(frame, 1)));
        // Each byte is read unsigned before shifting, so bytes 00 00 01 02 give 258; a byte 2 of
        // 0x80 or above makes the id negative.
        this.actionId = (at(frame, 2) << 24) | (at(frame, 3) << 16) | (at(frame, 4) << 8) | at(frame, 5);
    }

    public EventValue(EventByte eventByte, int actionId) {
        this.eventByte = eventByte;
        this.actionId = actionId;
    }

    private static int at(byte[] frame, int i) {
        // The 0xFF mask gives 0-255, as the of lookups expect. A missing index reads as 0, so, for
        // example, a 2-byte frame gives action id 0.
        return i < frame.length ? frame[i] & 0xFF : 0;
    }

    public EventByte getEventByte() {
        return eventByte;
    }

    public int getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return "EventValue " + eventByte + " #" + actionId;
    }
}
