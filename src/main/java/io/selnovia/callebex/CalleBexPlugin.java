/*
 * Bridges Cordova JavaScript calls to the vehicle-access SDK held by the app's Application object.
 * execute maps each action name to a private method run on Cordova's thread pool; that method
 * calls the SDK's core, API or BLE part and answers through the caller's CallbackContext with a
 * small JSON result object. Most actions complete the JavaScript callback once, but door locking
 * and unlocking keep it open for several results. One long-lived context, registered by the
 * onServiceReady action, receives the service-ready status and the location-permission outcome.
 * The environment set by initializeEnvironment is kept in a field that openSession reads, so it
 * must be set before a session is opened.
 */
package io.selnovia.callebex;

import android.content.pm.PackageManager;
import android.util.Log;

import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.service.CalleBexService;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.ServiceStateCallback;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the service listener in initialize, so the SDK calls onServiceReady on this
 * instance.
 */
public class CalleBexPlugin extends CordovaPlugin implements ServiceStateCallback {

    /**
     * Request code passed to requestPermission in scanBle and matched in onRequestPermissionResult
     * to recognise the location answer.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * Starts as PROD, so initialize turns SDK debug logging off. Only initializeEnvironment
     * changes it, and openSession reads it to decide whether to install debug credentials.
     */
    private Environment environment = Environment.PROD;
    /**
     * Long-lived JavaScript channel set by the onServiceReady action; results sent on it keep the
     * callback open. It stays null until that action is called, and service and permission results
     * produced before then are dropped.
     */
    private CallbackContext serviceCallbackContext;
    /**
     * Scan context parked while the location permission dialog is open; a later scanBle call made
     * without permission replaces it.
     */
    private CallbackContext bleCallbackContext;

    /**
     * The Application must be a CalleBexPluginApplication or the cast throws ClassCastException.
     * Every action reaches getCore, getApi or getBle through here.
     */
    private CalleBexPluginApplication getOtaSdk() {
        return ((CalleBexPluginApplication)cordova.getActivity().getApplication());
    }

    /**
     * Runs before any execute call. Because environment is still PROD here, debug logging starts
     * off, and registering this plugin as listener lets the SDK call onServiceReady later.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        OtaLogger.setDebugMode(environment == Environment.DEV);
        getOtaSdk().setOnListenService(this);
    }

    /**
     * Called by the SDK when its service is up. The core parameter is ignored and the
     * authenticated flag is read again through getOtaSdk.
     */
    @Override
    public void onServiceReady(CalleBexService core) {
        OtaLogger.log(Log.WARN, "CalleBexPlugin", "Service ready");
        // If JavaScript has not yet called the onServiceReady action, this notification is not
        // stored and is lost.
        if (serviceCallbackContext != null) {
            // authenticated status in json
            JSONObject res = (new ServiceResult(getOtaSdk().getCore().isAuthenticated()).toObject());
            PluginResult result = new PluginResult(PluginResult.Status.OK, res);
            // Keep the callback open so the same context can later carry permission results from
            // onRequestPermissionResult.
            result.setKeepCallback(true);
            serviceCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Runs on the WebView thread, so each action except onServiceReady is handed to Cordova's
     * thread pool and true is returned at once. The real answer arrives later through
     * callbackContext.
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {

        // Only stores the context and sends nothing now; results come later from onServiceReady
        // and onRequestPermissionResult.
        if (action.equals("onServiceReady")) {
            serviceCallbackContext = callbackContext;
            return true;
        }

        else if (action.equals("initializeEnvironment")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { initializeEnvironment(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("openSession")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { openSession(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("closeSession")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { closeSession(callbackContext); }
            });
            return true;
        }

        else if (action.equals("getAccessDeviceToken")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { getAccessDeviceToken(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("getKeys")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { getKeys(callbackContext); }
            });
            return true;
        }

        else if (action.equals("enableKey")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { enableKey(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("switchToKey")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { switchToKey(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("scanBle")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { scanBle(callbackContext); }
            });
            return true;
        }

        else if (action.equals("stopScanningBle")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { stopScanningBle(callbackContext); }
            });
            return true;
        }

        else if (action.equals("connectBle")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { connectBle(callbackContext); }
            });
            return true;
        }

        else if (action.equals("disconnectBle")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { disconnectBle(callbackContext); }
            });
            return true;
        }

        else if (action.equals("unlockDoors")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { unlockDoors(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("lockDoors")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { lockDoors(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("getVehicleData")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { getVehicleData(callbackContext); }
            });
            return true;
        }

        else if (action.equals("enableEngine")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { enableEngine(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("disableEngine")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { disableEngine(args, callbackContext); }
            });
            return true;
        }

        else if (action.equals("isConnectedToVehicle")) {
            cordova.getThreadPool().execute(new Runnable() {
                public void run() { isConnectedToVehicle(callbackContext); }
            });
            return true;
        }

        // Unknown action names return false, which Cordova reports to JavaScript as an invalid
        // action.
        return false;
    }

    /**
     * Invoked by Cordova after the requestPermission call in scanBle; on a grant it resumes the
     * scan parked in bleCallbackContext. The true or false outcome goes to serviceCallbackContext,
     * not to the scan context, and a foreign request code still sends false.
     */
    @Override
    // callback for Android runtime permission request
    // only android.permission.ACCESS_COARSE_LOCATION for now, for bluetooth
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stays false for any request code other than PERMISSION_REQUEST_COARSE_LOCATION and for
        // an empty grantResults array.
        boolean res = false;
        // coarse location was requested
        if(PERMISSION_REQUEST_COARSE_LOCATION == requestCode) {
            // if location approved by user
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // bleCallbackContext was set by scanBle just before it requested permission, so
                // the scan results reach the original JavaScript caller.
                startScanningBle(bleCallbackContext);
                res = true;
            } else {
                res = false;
            }
        }
        if (serviceCallbackContext != null) {
            JSONObject json = new BluetoothResult(res).toObject();
            PluginResult result = new PluginResult(PluginResult.Status.OK, json);
            // Kept open, like onServiceReady's result, so this channel can carry further events.
            result.setKeepCallback(true);
            serviceCallbackContext.sendPluginResult(result);
        }
    }

    /**
     * Expects the environment name as the first argument. Any exception, including a missing
     * argument, becomes an error result.
     */
    private void initializeEnvironment(JSONArray data, CallbackContext callbackContext) {

        try {
            // Assigned only if fromString returns, so a failing name leaves the previous
            // environment in place.
            environment = Environment.fromString(data.getString(0));
            // Debug logging is only ever switched on here; choosing PROD afterwards does not turn
            // it off again.
            if (environment == Environment.DEV) {
                OtaLogger.setDebugMode(true);
            }
            String ok = "Environment set: " + environment;
            callbackContext.success(new Success(ok).toObject());
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            // Error here is the package's result type with toObject, not java.lang.Error, because
            // a same-package class shadows java.lang.
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Expects one JSON object with apiKey, secretKey, tokenKey and target. getString throws for
     * any missing key, so apiKey and secretKey are required even in PROD, where they go unused.
     * The answer arrives asynchronously when the SDK authenticates or reports an API error.
     */
    private void openSession(JSONArray data, final CallbackContext callbackContext) {
        try {
            JSONObject sessionData = data.getJSONObject(0);

            String apiKey = sessionData.getString("apiKey");
            String secretKey = sessionData.getString("secretKey");
            String tokenKey = sessionData.getString("tokenKey");
            String targetUrl = sessionData.getString("target");

            // target is looked up by exact name with Url.valueOf, so an unknown name throws and
            // reaches the catch before any session work starts.
            getOtaSdk().getCore().configureEnvironment(Url.valueOf(targetUrl));

            // Debug credentials are installed only if initializeEnvironment set DEV earlier, so it
            // must run first to take effect.
            if (environment == Environment.DEV) {
                getOtaSdk().getCore().debugSetAccessDevice(apiKey, secretKey);
            }
            // In every environment the session request carries only the access-device token.
            OtaSessionRequest authRequest = new OtaSessionRequest.AccessDeviceBuilder(tokenKey).create();
            getOtaSdk().getCore().openSession(authRequest, new AuthenticateCallback() {
                public void onAuthenticated() {
                    String ok = "Session opened: true";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    String fail = "Error: [" + httpStatus + "]: " + apiCode;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            // Only catches failures raised while setting up the call; failures reported later
            // arrive through onApiError instead.
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Synchronous: success means closeSession returned without throwing.
     */
    private void closeSession(CallbackContext callbackContext) {
        try {
            getOtaSdk().getCore().closeSession();
            String ok = "Session closed";
            callbackContext.success(new Success(ok).toObject());
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Takes the target name as the first argument and configures the core with it before reading
     * the token, so the token comes from that target. The same Url.valueOf rule as in openSession
     * applies.
     */
    private void getAccessDeviceToken(JSONArray data, CallbackContext callbackContext) {
        try {
            String targetUrl = data.getString(0);

            getOtaSdk().getCore().configureEnvironment(Url.valueOf(targetUrl));
            String token = getOtaSdk().getCore().getAccessDeviceToken();

            String ok = "Access token received";
            callbackContext.success(new TokenSuccess(ok, token).toObject());
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Fetches keys through the API part. The message names only the first key's otaId, while
     * KeysSuccess carries the whole list.
     */
    private void getKeys(final CallbackContext callbackContext) {
        try {
            getOtaSdk().getApi().getKeys(new GetKeysCallback() {
                public void onGetKeys(List<OtaKey> keys) {
                    // -1 marks an empty list, giving the message Keys obtained: -1.
                    long otaId = -1;
                    if (keys.size() > 0) {
                        otaId = keys.get(0).getOtaId();
                    }
                    String ok = "Keys obtained: " + otaId;
                    callbackContext.success(new KeysSuccess(ok, keys).toObject());
                }
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    String fail = "Error: [" + httpStatus + "]: " + apiCode;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Takes the numeric otaId as the first argument; getLong throws JSONException for a missing or
     * non-numeric value, which the catch turns into an error.
     */
    private void enableKey(JSONArray data, final CallbackContext callbackContext) {
        try {
            long otaId = data.getLong(0);
            OtaKeyRequest keyRequest = new OtaKeyRequest.EnableKeyBuilder(otaId).create();
            getOtaSdk().getApi().enableKey(keyRequest, new EnableKeyCallback() {
                public void onEnableKey(OtaKey key) {
                    // A null key is shown as -1 in the message, while null itself is passed to
                    // KeySuccess.
                    long keyOtaId = key != null ? key.getOtaId() : -1;
                    String ok = "Key enabled: " + keyOtaId;
                    callbackContext.success(new KeySuccess(ok, key).toObject());
                }
                public void onApiError(HttpStatus httpStatus, ApiCode apiCode) {
                    String fail = "Error: [" + httpStatus + "]: " + apiCode;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Builds a key object holding only the otaId from the first argument and hands it to the core.
     */
    private void switchToKey(JSONArray data, final CallbackContext callbackContext) {
        try {
            long otaId = data.getLong(0);
            OtaKey key = new OtaKey();
            key.setOtaId(otaId);
            // SwitchToKeyCallback has only a success method here, so the only error path is an
            // exception thrown while setting up or making the switchToKey call.
            getOtaSdk().getCore().switchToKey(key, new SwitchToKeyCallback() {
                public void onKeySwitched(OtaKey activeKey) {
                    long keyOtaId = activeKey != null ? activeKey.getOtaId() : -1;
                    String ok = "Switched to key: " + keyOtaId;
                    callbackContext.success(new KeySuccess(ok, activeKey).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Starts scanning at once if coarse location is already granted. Otherwise the scan waits for
     * onRequestPermissionResult, which resumes it with the saved context.
     */
    private void scanBle(final CallbackContext callbackContext) {
        // if coarse location is granted
        if (cordova.hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // call startScan
            startScanningBle(callbackContext);
        } else {
            // else request coarse location and assign callback for receiving scan command
            bleCallbackContext = callbackContext;
            cordova.requestPermission(this, PERMISSION_REQUEST_COARSE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    // this method is separate to allow delayed calling from callback if coarse location was asked to grant
    private void startScanningBle(final CallbackContext callbackContext) {
        try {
            getOtaSdk().getBle().scan(new BleScanCallback() {
                // success completes the JavaScript callback, so only the first device found is
                // reported to it.
                public void onDeviceFound() {
                    String ok = "Device found";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onBleError(BleError bleError) {
                    // The BleError's string form becomes the message text.
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());

                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Synchronous: success only means stopScanning returned without throwing.
     */
    private void stopScanningBle(CallbackContext callbackContext) {
        try {
            getOtaSdk().getBle().stopScanning();
            String ok = "Scan stopped";
            callbackContext.success(new Success(ok).toObject());
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Answers asynchronously through onConnected or onBleError; an exception thrown by the connect
     * call itself goes to the catch.
     */
    private void connectBle(final CallbackContext callbackContext) {
        try {
            getOtaSdk().getBle().connect(false, new BleConnectionCallback() {
                public void onConnected() {
                    String ok = "Connect success";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    private void disconnectBle(final CallbackContext callbackContext) {
        try {
            getOtaSdk().getBle().disconnect(new BleDisconnectionCallback() {
                public void onDisconnected() {
                    String ok = "Disconnect success";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * The first argument asks the SDK to also send vehicle data. The JavaScript callback stays
     * open across several OK results and is closed by whichever arrives last, the unlock result or
     * the vehicle data, or by an error.
     */
    private void unlockDoors(JSONArray data, final CallbackContext callbackContext) {
        try {
            final boolean requestVehicleData = data.getBoolean(0);
            getOtaSdk().getBle().unlockDoors(requestVehicleData, false, new BleUnlockDoorsCallback() {
                // Both flags live in the anonymous callback, so each unlockDoors call tracks its
                // own progress.
                private boolean unlocked = false;
                private boolean receivedData = false;
                public void onUnlockingDoors() {
                    String ok = "Unlocking doors";
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new Success(ok).toObject());
                    // A progress notice, so the callback must stay open for the final result.
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
                public void onUnlockPerformed(boolean unlocked) {
                    String ok = "Unlocked doors: " + unlocked;
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new Success(ok).toObject());
                    // Stays open only while vehicle data is still owed. With requestVehicleData
                    // true and no data yet, keep is true; if data already came, or none was
                    // requested, this result closes the callback.
                    result.setKeepCallback(requestVehicleData && !receivedData);
                    callbackContext.sendPluginResult(result);
                    // Records that the unlock result arrived, not its outcome. The parameter
                    // shadows the field, so the field is set to true even when unlocked is false.
                    this.unlocked = true;
                }
                public void onVehicleDataUpdated(OtaVehicleData vd) {
                    String ok = "Received vehicle data";
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new VehicleSuccess(ok, vd).toObject());
                    // Example: data arriving before the unlock result keeps the callback open,
                    // since unlocked is still false; data arriving after it closes the callback.
                    result.setKeepCallback(!this.unlocked);
                    callbackContext.sendPluginResult(result);
                    this.receivedData = true;
                    // Runs on every data update, after the result has already been sent to
                    // JavaScript, with a null argument.
                    getOtaSdk().getApi().syncVehicleData(null);
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    // error ends the callback whatever stage has been reached.
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Mirrors unlockDoors: the callback stays open until both the lock result and, if requested,
     * the vehicle data have been sent, and whichever comes last closes it.
     */
    private void lockDoors(JSONArray data, final CallbackContext callbackContext) {
        try {
            final boolean requestVehicleData = data.getBoolean(0);
            getOtaSdk().getBle().lockDoors(requestVehicleData, new BleLockDoorsCallback() {
                private boolean locked = false;
                private boolean receivedData = false;
                public void onLockingDoors() {
                    String ok = "Locking doors";
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new Success(ok).toObject());
                    result.setKeepCallback(true);
                    callbackContext.sendPluginResult(result);
                }
                public void onLockPerformed(boolean locked) {
                    String ok = "Locked doors: " + locked;
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new Success(ok).toObject());
                    // With requestVehicleData false, this result closes the callback at once.
                    result.setKeepCallback(requestVehicleData && !receivedData);
                    callbackContext.sendPluginResult(result);
                    // Set regardless of the locked parameter, which shadows this field.
                    this.locked = true;
                }
                public void onVehicleDataUpdated(OtaVehicleData vd) {
                    String ok = "Received vehicle data";
                    PluginResult result = new PluginResult(PluginResult.Status.OK, new VehicleSuccess(ok, vd).toObject());
                    result.setKeepCallback(!this.locked);
                    callbackContext.sendPluginResult(result);
                    this.receivedData = true;
                    getOtaSdk().getApi().syncVehicleData(null);
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Asks the BLE part for the last vehicle data and completes the callback with the first
     * update.
     */
    private void getVehicleData(final CallbackContext callbackContext) {
        try {
            getOtaSdk().getBle().getVehicleData(new BleVehicleDataCallback() {
                public void onVehicleDataUpdated(OtaLastVehicleData vehicleData) {
                    String ok = "Received vehicle data";
                    callbackContext.success(new LastVehicleSuccess(ok, vehicleData).toObject());
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * requestVehicleData is passed to the SDK, but this callback sends back only one result and no
     * vehicle data reaches JavaScript through it.
     */
    private void enableEngine(JSONArray data, final CallbackContext callbackContext) {
        try {
            final boolean requestVehicleData = data.getBoolean(0);
            getOtaSdk().getBle().enableEngine(requestVehicleData, new BleEnableEngineCallback() {
                public void onEnableEngine() {
                    String ok = "Engine start success";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Same shape as enableEngine: one success or one error completes the callback.
     */
    private void disableEngine(JSONArray data, final CallbackContext callbackContext) {
        try {
            final boolean requestVehicleData = data.getBoolean(0);
            getOtaSdk().getBle().disableEngine(requestVehicleData, new BleDisableEngineCallback() {
                public void onDisableEngine() {
                    String ok = "Engine stop success";
                    callbackContext.success(new Success(ok).toObject());
                }
                public void onBleError(BleError bleError) {
                    String fail = "Error: " + bleError;
                    callbackContext.error(new Error(fail).toObject());
                }
            });
        } catch (Exception e) {
            String fail = "Error: " + e.getMessage();
            callbackContext.error(new Error(fail).toObject());
        }
    }

    /**
     * Never sends an error. An exception while querying is reported as a success with connected
     * false, so JavaScript cannot tell a failure from a plain disconnect.
     */
    private void isConnectedToVehicle(CallbackContext callbackContext) {
        try {
            boolean connected = getOtaSdk().getBle().isConnectedToVehicle();
            String ok = "Connected to vehicle: " + connected;
            callbackContext.success(new ConnectedSuccess(ok, connected).toObject());
        } catch (Exception e) {
            String fail = "Connected to vehicle: false";
            callbackContext.success(new ConnectedSuccess(fail, false).toObject());
        }
    }

}
