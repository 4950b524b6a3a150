/*
 * Runs each CalleBexPlugin.execute action through Host, which calls it the way Cordova does and
 * records every PluginResult sent on that call's callback. The helpers build on each other:
 * session opens a DEV session, keyed adds enabling and switching to key 10, and connected adds a
 * BLE scan and connect. The ok helper checks that a call ended with a released OK result carrying
 * the expected message, and find looks up a result by message when their order is not fixed.
 * Permission answers and how long a call may stay open are passed to host.run.
 */
package io.selnovia.callebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each action of CalleBexPlugin.execute, called as the host calls it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CalleBexPluginApplication.class)
public class CalleBexPluginTest {

    private Host host;

    @Before
    public void setUp() throws Exception {
        // print false keeps Host from writing each result to the console.
        host = new Host(HostExample.read("src/test/resources/host/data.json"), false);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The call's last result is OK, released, with that message; returns its payload. */
    private static JSONObject ok(Host.Call call, String message) throws Exception {
        // The status is compared as an ordinal because PluginResult.getStatus returns an int.
        PluginResult last = call.results.get(call.results.size() - 1);
        assertEquals(PluginResult.Status.OK.ordinal(), last.getStatus());
        assertFalse(last.getKeepCallback());
        assertEquals(message, call.last().getString("message"));
        return call.last();
    }

    private void session() throws Exception {
        // Its result is not checked; session only needs the environment set before openSession.
        host.run("initializeEnvironment", "DEV");
        ok(host.run("openSession", new JSONObject().put("apiKey", "demo-api-key").put("secretKey", "demo-secret-key")
                .put("tokenKey", "demo-device-token").put("target", "DEV")), "Session opened: true");
    }

    private void keyed() throws Exception {
        session();
        ok(host.run("enableKey", 10), "Key enabled: 10");
        ok(host.run("switchToKey", 10), "Switched to key: 10");
    }

    private void connected() throws Exception {
        keyed();
        // The scan's result is not checked; "granted" answers the location permission request if
        // one comes.
        host.run("scanBle", new JSONArray(), "granted", 10000);
        ok(host.run("connectBle"), "Connect success");
    }

    @Test
    public void onServiceReady() throws Exception {
        // With 300 ms, run returns while the callback is still kept open, and the call keeps
        // collecting later results.
        Host.Call call = host.run("onServiceReady", new JSONArray(), null, 300);
        assertTrue(call.results.get(0).getKeepCallback());
        assertFalse(call.last().getBoolean("authenticated"));
    }

    @Test
    public void initializeEnvironment() throws Exception {
        ok(host.run("initializeEnvironment", "DEV"), "Environment set: DEV");
        Host.Call unknown = host.run("initializeEnvironment", "QA");
        // An unknown name gives ERROR, with the message prefixed by "Error: ".
        assertEquals(PluginResult.Status.ERROR.ordinal(), unknown.results.get(0).getStatus());
        assertEquals("Error: Unknown environment: QA", unknown.last().getString("message"));
    }

    @Test
    public void openSession() throws Exception {
        session();
        Host.Call wrong = host.run("openSession", new JSONObject().put("apiKey", "x").put("secretKey", "y")
                .put("tokenKey", "z").put("target", "DEV"));
        assertEquals(PluginResult.Status.ERROR.ordinal(), wrong.results.get(0).getStatus());
        // A Keycore refusal is formatted as "Error: [status]: code".
        assertEquals("Error: [HTTP_UNAUTHORIZED]: ERROR_INVALID_API_KEY", wrong.last().getString("message"));
    }

    @Test
    public void closeSession() throws Exception {
        session();
        ok(host.run("closeSession"), "Session closed");
    }

    @Test
    public void getAccessDeviceToken() throws Exception {
        session();
        assertFalse(ok(host.run("getAccessDeviceToken", "DEV"), "Access token received").getString("token").isEmpty());
    }

    @Test
    public void getKeys() throws Exception {
        session();
        JSONObject keys = ok(host.run("getKeys"), "Keys obtained: 10");
        assertEquals(1, keys.getJSONArray("keys").length());
    }

    @Test
    public void enableKey() throws Exception {
        session();
        ok(host.run("enableKey", 10), "Key enabled: 10");
    }

    @Test
    public void switchToKey() throws Exception {
        session();
        host.run("enableKey", 10);
        assertEquals(10, ok(host.run("switchToKey", 10), "Switched to key: 10").getJSONObject("key").getLong("otaId"));
    }

    @Test
    public void scanBleWithoutPermissionAsksForIt() throws Exception {
        keyed();
        // The open onServiceReady call later gets a result reporting permissionEnabled, true once
        // the scan's permission request is granted.
        Host.Call ready = host.run("onServiceReady", new JSONArray(), null, 300);
        ok(host.run("scanBle", new JSONArray(), "granted", 10000), "Device found");
        assertTrue(ready.last().getBoolean("permissionEnabled"));
    }

    @Test
    public void scanBleWithoutPermissionDenied() throws Exception {
        keyed();
        Host.Call ready = host.run("onServiceReady", new JSONArray(), null, 300);
        // Refused permission leaves the scan without any result within 500 ms, and onServiceReady
        // reports false.
        Host.Call scan = host.run("scanBle", new JSONArray(), "denied", 500);
        assertTrue(scan.results.isEmpty());
        assertFalse(ready.last().getBoolean("permissionEnabled"));
    }

    @Test
    public void scanBleWithPermission() throws Exception {
        keyed();
        // With the permission already granted, scanning asks for nothing.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ok(host.run("scanBle"), "Device found");
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void stopScanningBle() throws Exception {
        keyed();
        host.run("scanBle", new JSONArray(), "granted", 10000);
        ok(host.run("stopScanningBle"), "Scan stopped");
    }

    @Test
    public void connectBle() throws Exception {
        connected(); // asserts "Connect success"
    }

    @Test
    public void disconnectBle() throws Exception {
        connected();
        ok(host.run("disconnectBle"), "Disconnect success");
    }

    @Test
    public void isConnectedToVehicle() throws Exception {
        keyed();
        // Before any scan and connect, the plugin reports false; after them, true.
        assertFalse(ok(host.run("isConnectedToVehicle"), "Connected to vehicle: false").getBoolean("connected"));
        host.run("scanBle", new JSONArray(), "granted", 10000);
        host.run("connectBle");
        assertTrue(ok(host.run("isConnectedToVehicle"), "Connected to vehicle: true").getBoolean("connected"));
    }

    /** The payload of the call's result with that message. */
    private static JSONObject find(Host.Call call, String message) throws Exception {
        // Results are searched in order and the first one whose "message" matches wins, so callers
        // need not know where it falls.
        for (PluginResult result : call.results) {
            JSONObject payload = new JSONObject(result.getMessage());
            if (message.equals(payload.optString("message"))) return payload;
        }
        throw new AssertionError(call.label + " sent no \"" + message + "\"");
    }

    /** Progress, result and the requested data on one callback; whichever comes last releases it. */
    @Test
    public void unlockDoors() throws Exception {
        connected();
        Host.Call call = host.run("unlockDoors", true);
        // Three results: the progress message first, then two of which only the last releases the
        // callback.
        assertEquals(3, call.results.size());
        assertEquals("Unlocking doors", new JSONObject(call.results.get(0).getMessage()).getString("message"));
        assertTrue(call.results.get(1).getKeepCallback());
        assertFalse(call.results.get(2).getKeepCallback());
        // The unlock result and the vehicle data can come in either order, so both are looked up
        // by message.
        find(call, "Unlocked doors: true");
        assertFalse(find(call, "Received vehicle data").getJSONObject("data").getBoolean("doorsLocked"));
        Host.Call noData = host.run("unlockDoors", false);
        // Without requested data, the call is released with the unlock result alone.
        assertTrue(noData.released);
        find(noData, "Unlocked doors: true");
    }

    @Test
    public void lockDoors() throws Exception {
        connected();
        Host.Call call = host.run("lockDoors", true);
        assertEquals(3, call.results.size());
        assertFalse(call.results.get(2).getKeepCallback());
        find(call, "Locked doors: true");
        assertTrue(find(call, "Received vehicle data").getJSONObject("data").getBoolean("doorsLocked"));
    }

    @Test
    public void getVehicleData() throws Exception {
        connected();
        JSONObject data = ok(host.run("getVehicleData"), "Received vehicle data").getJSONObject("data");
        assertEquals(12.6, data.getDouble("batteryVoltage"), 0.01);
    }

    @Test
    public void enableEngine() throws Exception {
        connected();
        ok(host.run("enableEngine", false), "Engine start success");
    }

    @Test
    public void disableEngine() throws Exception {
        connected();
        ok(host.run("disableEngine", false), "Engine stop success");
    }

    @Test
    public void unknownAction() throws Exception {
        // An unknown action makes execute return false, and run returns at once without waiting.
        assertFalse(host.run("fly").returned);
    }
}
