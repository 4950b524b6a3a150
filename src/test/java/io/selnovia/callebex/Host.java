package io.selnovia.callebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.callebex.sdk.service.CalleBexService;
import com.callebex.stub.keycore.KeycoreServer;
import com.callebex.stub.vehicle.VehicleStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part, under Robolectric: the application is CalleBexPluginApplication (the test's
 * {@code @Config}), the service a real CalleBexService, Cordova its own CordovaInterfaceImpl, and
 * the Keycore and vehicle stand-ins run on this machine. Runs plugin calls one by one.
 */
final class Host {

    /** One plugin call and every PluginResult sent on its callback. */
    static final class Call {
        final String label;
        /**
         * Copy-on-write lets the test read the list while results are still being added from
         * whichever thread sends them.
         */
        final List<PluginResult> results = new CopyOnWriteArrayList<>();
        /** Set once a result without keepCallback is recorded. */
        volatile boolean released;
        /**
         * What execute returned; false means the action was not handled and nothing was waited
         * for.
         */
        boolean returned;

        Call(String label) {
            this.label = label;
        }

        JSONObject last() throws Exception {
            // Parses the newest result's message as JSON; it throws if nothing has been sent yet.
            return new JSONObject(results.get(results.size() - 1).getMessage());
        }
    }

    final KeycoreServer keycore;
    final Application app = RuntimeEnvironment.getApplication();
    final Activity activity;
    final CordovaInterfaceImpl cordova;
    final CalleBexPlugin plugin = new CalleBexPlugin();
    private final CordovaWebView webView;
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final boolean print;
    /**
     * getLastRequestedPermission keeps returning the same request, so the last answered one is
     * kept to answer each request only once.
     */
    private ShadowActivity.PermissionsRequest answered;

    Host(String dataJson, boolean print) throws Exception {
        this.print = print;
        keycore = KeycoreServer.start(dataJson);
        System.setProperty("keycore.url.DEV", keycore.baseUrl());
        // Bluetooth on, and each vehicle of the data in reach
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        JSONArray vehicles = new JSONObject(dataJson).getJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            VehicleStandIn.start(app, keycore, vehicles.getJSONObject(i).getLong("id"));
        }
        // Robolectric hands a bind only the binder it holds at bindService time, and the
        // application bound in onCreate: give it the service's binder and drop that first
        // connection, which the application answers by binding again.
        ComponentName name = new ComponentName(app, CalleBexService.class);
        CalleBexService service = Robolectric.setupService(CalleBexService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, CalleBexService.class)));
        // The list is copied because each disconnect makes the application bind again while the
        // loop runs.
        for (ServiceConnection connection : new ArrayList<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(name);
        }
        // Idling lets the application's rebind finish before the plugin is set up.
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        cordova = new CordovaInterfaceImpl(activity);
        // Only sendPluginResult is called on the web view; it prints and records the result.
        webView = (CordovaWebView) Proxy.newProxyInstance(CordovaWebView.class.getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        received((PluginResult) args[0], (String) args[1]);
                    }
                    return null;
                });
        // The plugin gets this host's Cordova interface and proxy web view, so every result it
        // sends reaches received.
        plugin.privateInitialize("CalleBexPlugin", cordova, webView, new CordovaPreferences());
    }

    private void received(PluginResult result, String callbackId) {
        Call call = calls.get(callbackId);
        call.results.add(result);
        // Recomputed on every result, so a later result with keepCallback set would mark the call
        // open again.
        call.released = !result.getKeepCallback();
        if (print) {
            // The int status is turned back into its enum name for printing.
            System.out.println(call.label + "  " + PluginResult.Status.values()[result.getStatus()]
                    + " keepCallback=" + result.getKeepCallback() + "  " + result.getMessage());
        }
    }

    /**
     * Runs one call and waits, at most waitMs, until its callback is released. A permission
     * request on the way is answered as permission says ("denied", else granted).
     */
    Call run(String action, JSONArray args, String permission, long waitMs) throws Exception {
        // Both use the count before the put, so the third call becomes "3 scanBle" with the id
        // "CalleBexPlugin3".
        Call call = new Call((calls.size() + 1) + " " + action);
        String callbackId = "CalleBexPlugin" + (calls.size() + 1);
        calls.put(callbackId, call);
        call.returned = plugin.execute(action, args, new CallbackContext(callbackId, webView));
        if (!call.returned) {
            if (print) System.out.println(call.label + "  execute returned false");
            return call;
        }
        long end = System.currentTimeMillis() + waitMs;
        // Idling runs the callbacks the plugin and service post to the main looper; the 5 ms sleep
        // gives other threads time.
        while (!call.released && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                // Any value but "denied", including null, grants the request.
                boolean granted = !"denied".equals(permission);
                // The grant is recorded before the plugin hears the answer, so any permission
                // check it makes then already passes.
                if (granted) shadowOf(app).grantPermissions(request.requestedPermissions);
                if (print) System.out.println(call.label + "  permission asked, " + (granted ? "granted" : "denied"));
                // The answer goes through Cordova, which hands it to the plugin that asked.
                cordova.onRequestPermissionResult(request.requestCode, request.requestedPermissions, new int[] {
                        granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
            }
            Thread.sleep(5);
        }
        // A last idle delivers anything posted just before the loop ended.
        ShadowLooper.idleMainLooper();
        if (print && !call.released) System.out.println(call.label + "  callback still open after " + waitMs + " ms");
        return call;
    }

    Call run(String action, Object... args) throws Exception {
        // The varargs become the JSON arguments, an empty array when there are none, with the
        // default 10 000 ms wait and no permission answer, which means granted.
        return run(action, new JSONArray(args), null, 10000);
    }

    void stop() {
        keycore.stop();
        System.clearProperty("keycore.url.DEV");
    }
}
