/*
 * Tests BleManager below the service. @Before connects directly with a Key built from the server's
 * first token pair for vehicle 1, and send runs one doAction with a handler that writes each
 * outcome to got. The vehicle's answering and confirming switches, together with elapse, let the
 * tests reach time-outs and missing confirmations without real waiting.
 */
package com.callebex.sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.activeandroid.ActiveAndroid;
import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.csm.EventByte;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.Vehicle;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.service.ble.enumerator.BleError;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules BleManager's actions rest on, with key 10's tokens over a link to the vehicle stand-in. */
public class BleRulesTest extends BleTestBase {
    BleManager bleManager;

    @Before
    public void connect() {
        bleManager = new BleManager(context);
        bleManager.connect(key(keycore.validTokens(1).get(0)), false, new BleManager.ConnectCallback() {
            public void onConnected(Key key) {
                got.add("connected");
            }

            public void onConnectionError(Key key, BleError error) {
                got.add(error);
            }
        });
        assertEquals("connected", awaitGot(1));
        got.clear();
    }

    static Key key(String[] tokens) {
        // Saves vehicle 1 and key 10 with the given tokens and the Bluetooth name and address from
        // DATA. It runs for every send, so each action can carry its own token pair.
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication());
        Vehicle vehicle = new Vehicle();
        vehicle.fill(1L, "car-1", null, null, null, null);
        vehicle.save();
        Key key = new Key();
        key.fill(10L, "key-10", null, null, vehicle);
        key.fillVirtualKey(tokens[0], tokens[1], "CAR1", "AA:BB:CC:DD:EE:01");
        key.save();
        return key;
    }

    void send(VehicleAction action, boolean requireConfirmation, String[] tokens) {
        // Synthesis, success, performed results and errors each land in got in the order they
        // arrive.
        bleManager.doAction(key(tokens), action, requireConfirmation, new BleActionHandler() {
            public void handleSynthesis(VehicleSynthesis synthesis) {
                got.add("synthesis");
            }

            public void handleSuccess() {
                got.add("success");
            }

            public void handlePerformed(boolean result) {
                got.add("performed " + result);
            }

            public void handleError(BleError error) {
                got.add(error);
            }
        }, false);
    }

    @Test
    public void aTokenFrameTheVehicleRefusesGivesItsError() {
        // The vehicle does not hold this token pair, so it must answer INVALID_TOKEN and the doors
        // stay locked.
        String zeros = "00000000000000000000000000000000";
        send(VehicleAction.UNLOCK_DOORS, false, new String[] {zeros, zeros});
        assertEquals(BleError.INVALID_TOKEN, awaitGot(1));
        assertTrue(vehicle.doorsLocked());
    }

    @Test
    public void actionTimeOutIsSixSecondsForDoorsAndTwelveForUnnamedActions() {
        vehicle.setAnswering(false);
        send(VehicleAction.LOCK_DOORS, false, keycore.validTokens(1).get(0));
        // The vehicle stays silent, so the door action must not time out at 5999 ms but must time
        // out at 6000 ms. The unnamed action must do the same at 12000 ms, counted from its own
        // send.
        elapse(5999);
        assertEquals(0, got.size());
        elapse(1);
        assertEquals(BleError.TIME_OUT_ACTION, awaitGot(1));
        send(VehicleAction.UNNAMED_ACTION_ONE, false, keycore.validTokens(1).get(0));
        elapse(11999);
        assertEquals(1, got.size());
        elapse(1);
        assertEquals(BleError.TIME_OUT_ACTION, awaitGot(2));
    }

    @Test
    public void anUnconfirmedDoorActionIsReportedNotPerformedAfterThreeSeconds() {
        vehicle.setConfirming(false);
        // The vehicle answers but never confirms. "success" comes at once, and "performed false"
        // comes only when 3000 ms have passed.
        send(VehicleAction.UNLOCK_DOORS, false, keycore.validTokens(1).get(0));
        assertEquals("success", awaitGot(1));
        elapse(2999);
        assertEquals(1, got.size());
        elapse(1);
        assertEquals("performed false", awaitGot(2));
    }

    @Test
    public void anEventOfAnotherOperationGoesToTheGeneralEventCallback() {
        // Records every general event as its extended operation.
        bleManager.eventCallback = event -> got.add(event.getEventByte().getOperationExtended());
        vehicle.setAnswering(false);
        send(VehicleAction.LOCK_DOORS, false, keycore.validTokens(1).get(0));
        // Idling lets the pending lock go out before the vehicle sends an ENGINE_ON event for
        // another operation. That event must reach eventCallback and not the action handler.
        shadowOf(Looper.getMainLooper()).idle();
        vehicle.sendEvent(EventByte.OperationExtended.ENGINE_ON, EventByte.StatusExtended.OK);
        assertEquals(EventByte.OperationExtended.ENGINE_ON, awaitGot(1));
        vehicle.setAnswering(true);
        // With answers turned back on, the lock succeeds. One more entry from this action takes
        // index 3, so ACTION_ONE is awaited at index 4.
        send(VehicleAction.LOCK_DOORS, false, keycore.validTokens(1).get(0));
        assertEquals("success", awaitGot(2));
        vehicle.sendEvent(EventByte.OperationExtended.ACTION_ONE, EventByte.StatusExtended.OK);
        assertEquals(EventByte.OperationExtended.ACTION_ONE, awaitGot(4));
    }
}
