/*
 * Tracks one BLE vehicle action from the request to its outcome. The action constructor picks the
 * operation to listen for and starts action timer 0. onEvent sends events of other operations to
 * handleEvent, records the first matching event as the action result, and then accepts one
 * COMPLETED event as the confirmation. setSynthesis and the action event may arrive in either
 * order: the synthesis is updated and delivered once both are present. Subclasses get each outcome
 * through the abstract callbacks, with a flag saying whether more events may follow, and timeouts
 * are reported on the main thread.
 */
package com.callebex.sdk.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.callebex.sdk.core.mapper.EventMapper;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.EventValue;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.object.response.OtaOperation;
import com.callebex.sdk.service.object.response.OtaState;

abstract class BleActionCallback extends BleCallback {

    /**
     * Used to match incoming events; DISABLE_ENGINE also accepts ENABLE_ENGINE events.
     */
    private final OtaOperation operation;
    /**
     * Read only by hasOtherEvents, which keeps reporting pending events while this is true and no
     * synthesis has arrived.
     */
    private final boolean requiresConfirmation;

    private VehicleSynthesis synthesis;
    /**
     * Each of these is assigned only while null, so the first matching action event and the first
     * COMPLETED confirmation win, and later ones are logged as duplicates.
     */
    private EventValue confirmEvent;
    private EventValue actionEvent;

    /**
     * Starts no timer and listens for UNKNOWN, so no action timeout is ever reported for this
     * instance.
     */
    public BleActionCallback() {
        super("SdkBleActionCallback");
        this.operation = OtaOperation.UNKNOWN;
        this.requiresConfirmation = false;
    }

    public BleActionCallback(final boolean requireConfirmation, final VehicleAction action) {
        super("SdkBleActionCallback");
        this.requiresConfirmation = requireConfirmation;

        // The 12000 ms default is kept only by the UNNAMED_ACTION cases; every other case,
        // including default, sets 6000 ms.
        int timeOut = 12000;

        switch (action) {
            case LOCK_DOORS:
                operation = OtaOperation.LOCK_DOORS;
                timeOut = 6000;
                break;

            case UNLOCK_DOORS:
            case UNLOCK_DOORS_NO_AUTH_START:
                operation = OtaOperation.UNLOCK_DOORS;
                timeOut = 6000;
                break;

            case DISABLE_ENGINE:
                operation = OtaOperation.DISABLE_ENGINE;
                timeOut = 6000;
                break;

            case ENABLE_ENGINE:
                operation = OtaOperation.ENABLE_ENGINE;
                timeOut = 6000;
                break;

            case UNNAMED_ACTION_ONE:
                operation = OtaOperation.UNNAMED_ACTION_ONE;
                break;

            case UNNAMED_ACTION_TWO:
                operation = OtaOperation.UNNAMED_ACTION_TWO;
                break;

            case UNNAMED_ACTION_THREE:
                operation = OtaOperation.UNNAMED_ACTION_THREE;
                break;

            case UNNAMED_ACTION_FOUR:
                operation = OtaOperation.UNNAMED_ACTION_FOUR;
                break;

            case UNNAMED_ACTION_FIVE:
                operation = OtaOperation.UNNAMED_ACTION_FIVE;
                break;

            case UNNAMED_ACTION_SIX:
                operation = OtaOperation.UNNAMED_ACTION_SIX;
                break;

            default:
                operation = OtaOperation.UNKNOWN;
                timeOut = 6000;
                break;
        }

        OtaLogger.log(Log.DEBUG, "SdkBleActionCallback", "callback listening for action: " + this.operation);
        // Timer id 0 matches case 0 in onTimeout, which reports TIME_OUT_ACTION.
        startTimer(0, timeOut);
    }

    public abstract void handleEvent(EventValue event);

    public abstract void deliverSynthesis(VehicleSynthesis synthesis, boolean hasOtherEvents);

    public abstract void completeWithError(BleError error, boolean hasOtherEvents);

    public abstract void onActionDone(boolean hasOtherEvents);

    public abstract void finishConfirmation(boolean confirmed, boolean hasOtherEvents);

    /**
     * Delivery happens here only if the action event is already recorded; otherwise onEvent
     * delivers the synthesis once it records that event.
     */
    public final void setSynthesis(VehicleSynthesis synthesis) {
        this.synthesis = synthesis;

        if (this.synthesis != null && actionEvent != null) {
            notifySynthesis();
            deliverSynthesis(this.synthesis, hasOtherEvents());
        }
    }

    public final void onEvent(EventValue event) {
        // Events of another operation are passed on, except ENABLE_ENGINE answering DISABLE_ENGINE
        if (operation != EventMapper.operationOf(event.getEventByte())
                && (operation != OtaOperation.DISABLE_ENGINE
                || EventMapper.operationOf(event.getEventByte()) != OtaOperation.ENABLE_ENGINE)) {
            handleEvent(event);
            return;
        }

        // An OPERATION_DONE status is stored as a copy with status OK and the same action id.
        // Execution then falls through to the confirmation check with the same event, because
        // actionEvent is no longer null.
        if (actionEvent == null) {
            if (event.getEventByte().getStatusExtended() == EventByte.StatusExtended.OPERATION_DONE) {
                setPhase(0);
                this.actionEvent = new EventValue(new EventByte(
                        event.getEventByte().getOperationExtended(),
                        EventByte.StatusExtended.OK), event.getActionId());

                if (synthesis != null) {
                    notifySynthesis();
                    deliverSynthesis(this.synthesis, hasOtherEvents());
                }
                onActionDone(hasOtherEvents());
            }
        }

        if (this.actionEvent == null) {
            setPhase(0);
            this.actionEvent = event;

            if (synthesis != null) {
                notifySynthesis();
                deliverSynthesis(this.synthesis, hasOtherEvents());
            }

            // A non-OK state ends the action with the mapped error, but ENABLE_ENGINE with REVOKED
            // is treated as success. For example, an ENABLE_ENGINE event in state REVOKED skips
            // the error and reaches onActionDone.
            if (EventMapper.stateOf(event.getEventByte()) != OtaState.OK
                    && (EventMapper.operationOf(event.getEventByte()) != OtaOperation.ENABLE_ENGINE
                    || EventMapper.stateOf(event.getEventByte()) != OtaState.REVOKED)) {
                completeWithError(EventMapper.errorOf(EventMapper.stateOf(this.actionEvent.getEventByte())),
                        hasOtherEvents());
                return;
            }

            onActionDone(hasOtherEvents());
            // Only lock and unlock wait for a confirmation, under timer 1 for 3000 ms, and
            // onTimeout reports finishConfirmation(false) when that timer fires.
            if (operation == OtaOperation.UNLOCK_DOORS || operation == OtaOperation.LOCK_DOORS) {
                startTimer(1, 3000);
            }
            return;
        }

        // confirmEvent is set before finishConfirmation runs, so hasOtherEvents returns false
        // there for lock and unlock.
        if (confirmEvent == null
                && EventMapper.stateOf(event.getEventByte()) == OtaState.COMPLETED) {
            setPhase(1);
            this.confirmEvent = event;
            finishConfirmation(true, hasOtherEvents());
            return;
        }

        OtaLogger.log(Log.WARN, "SdkBleActionCallback", "duplicated EventByte: " + event.getEventByte().toString());
    }

    /**
     * Writes the action's id, result, operation and state into the synthesis. The result combines
     * the mapped event with any existing synthesis data, or starts from null when no result exists
     * yet.
     */
    private void notifySynthesis() {
        if (this.actionEvent == null)
            return;

        if (synthesis != null) {
            synthesis.selectAction(this.actionEvent.getActionId());

            if (synthesis.getResult() == null)
                synthesis.setResult(EventMapper.resultOf(null, this.actionEvent.getEventByte()));
            else
                synthesis.setResult(EventMapper.resultOf(synthesis.getSynthesis(), this.actionEvent.getEventByte()));

            synthesis.setOperation(EventMapper.operationOf(this.actionEvent.getEventByte()));
            synthesis.setState(EventMapper.stateOf(this.actionEvent.getEventByte()));
        }
    }

    /**
     * Tells subclasses whether further callbacks may follow. Example: with no confirmation
     * required, a LOCK event with status OK and no confirmEvent returns true. After a COMPLETED
     * event sets confirmEvent it returns false, and any other status returns false.
     */
    private boolean hasOtherEvents() {
        if (this.actionEvent == null) {
            return true;
        } else if (requiresConfirmation && this.synthesis == null) {
            return true;
        } else if (this.actionEvent.getEventByte().getStatusExtended() == EventByte.StatusExtended.OK
                || this.actionEvent.getEventByte().getStatusExtended() == EventByte.StatusExtended.GRACE_PERIOD) {
            return (this.actionEvent.getEventByte().getOperationExtended() == EventByte.OperationExtended.LOCK
                    || this.actionEvent.getEventByte().getOperationExtended() == EventByte.OperationExtended.UNLOCK)
                    && this.confirmEvent == null;
        } else {
            return false;
        }
    }

    @Override
    public final void onTimeout(int id) {
        // Posting to the main looper makes completeWithError and finishConfirmation run on the
        // main thread, whatever thread the timer fires on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                switch (id) {
                    case 0:
                        OtaLogger.log(Log.ERROR, "Action", "Time out for action");
                        completeWithError(BleError.TIME_OUT_ACTION, false);
                        break;
                    case 1:
                        OtaLogger.log(Log.ERROR, "Action", "Time out for confirmation");
                        finishConfirmation(false, false);
                        break;
                    default:
                        OtaLogger.log(Log.ERROR, "Action", "onTimeOutReached ID#" + id);
                }
            }
        });
    }

    /**
     * Timers are stopped first, and false marks this as the final report to the subclass.
     */
    public final void onActionError(BleError error) {
        stopTimers();
        completeWithError(error, false);
    }

}
