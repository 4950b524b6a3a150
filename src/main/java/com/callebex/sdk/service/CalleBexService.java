/*
 * Android bound service behind the SDK's Api, Ble, Core and Nfc interfaces. onCreate opens the
 * ActiveAndroid store, loads the active key into currentKey and targets PROD; callers then bind,
 * configure, open a session and issue calls. Server calls go straight to KeycoreApi with response
 * handlers, store work such as key switches, local reads, end key, sync and the usage log runs as
 * tasks on one single-thread executor, and BLE actions pass through sendAction to a BleManager
 * made on first use. Static accessors let task and handler classes reach the service's private
 * state.
 */
package com.callebex.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.callebex.sdk.api.ApiCallback;
import com.callebex.sdk.api.KeycoreApi;
import com.callebex.sdk.api.model.request.OtaKeyRequestBody;
import com.callebex.sdk.api.model.request.OtaSessionRequestBody;
import com.callebex.sdk.api.model.request.PageRequest;
import com.callebex.sdk.callback.BleManager;
import com.callebex.sdk.callback.BleVehicleDataListener;
import com.callebex.sdk.callback.ble.BleActionHandler;
import com.callebex.sdk.callback.listener.BleDisconnectCallback;
import com.callebex.sdk.core.converter.KeyConverter;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.csm.RtcTime;
import com.callebex.sdk.csm.VehicleAction;
import com.callebex.sdk.database.Key;
import com.callebex.sdk.database.VehicleSynthesis;
import com.callebex.sdk.database.dao.KeyStore;
import com.callebex.sdk.database.store.ActiveKeyStore;
import com.callebex.sdk.service.api.callback.ApiErrorCallback;
import com.callebex.sdk.service.api.callback.AuthenticateCallback;
import com.callebex.sdk.service.api.callback.CreateKeyCallback;
import com.callebex.sdk.service.api.callback.EnableKeyCallback;
import com.callebex.sdk.service.api.callback.EndKeyCallback;
import com.callebex.sdk.service.api.callback.GenerateTokensCallback;
import com.callebex.sdk.service.api.callback.GetKeyCallback;
import com.callebex.sdk.service.api.callback.GetKeysCallback;
import com.callebex.sdk.service.api.callback.GetVehiclesCallback;
import com.callebex.sdk.service.api.callback.SyncVehicleDataCallback;
import com.callebex.sdk.service.api.callback.UpdateKeyCallback;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;
import com.callebex.sdk.service.ble.callback.BleConnectionCallback;
import com.callebex.sdk.service.ble.callback.BleDisableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleDisconnectionCallback;
import com.callebex.sdk.service.ble.callback.BleEnableEngineCallback;
import com.callebex.sdk.service.ble.callback.BleErrorCallback;
import com.callebex.sdk.service.ble.callback.BleLockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleScanCallback;
import com.callebex.sdk.service.ble.callback.BleUnlockDoorsCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFiveCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionFourCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionOneCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionSixCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionThreeCallback;
import com.callebex.sdk.service.ble.callback.BleUnnamedActionTwoCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataCallback;
import com.callebex.sdk.service.ble.callback.BleVehicleDataUpdatedCallback;
import com.callebex.sdk.service.ble.enumerator.BleError;
import com.callebex.sdk.service.core.callback.DataLoader;
import com.callebex.sdk.service.core.callback.SwitchToKeyCallback;
import com.callebex.sdk.service.object.SyncState;
import com.callebex.sdk.service.object.request.OtaKeyRequest;
import com.callebex.sdk.service.object.request.OtaSessionRequest;
import com.callebex.sdk.service.object.response.OtaKey;
import com.callebex.sdk.service.object.response.OtaLastVehicleData;
import com.callebex.sdk.service.object.response.OtaVehicleData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's service: holds the API client and session, the current key, runs the local-store work
 * on its executor and delivers every user callback on the main looper.
 */
public class CalleBexService extends Service implements Api, Ble, Core, Nfc {

    /**
     * Application context kept statically so code without a service reference can reach it; null
     * until onCreate runs.
     */
    private static Context context;

    /**
     * Every user callback is posted here so it runs on the main thread, whatever thread the result
     * arrived on.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread: tasks run one at a time in submission order, so store writes from
     * different tasks never interleave.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final IBinder binder = new SekorBinder();

    /** The key BLE actions use; mirrors the stored active key. */
    Key currentKey;
    /**
     * Replaced only by configureEnvironment when the target changes.
     */
    KeycoreApi api;
    /**
     * Target of the current client; compared with the requested target to decide whether the
     * client is rebuilt.
     */
    private Url url;
    /** Set while an end-key request is out. */
    private boolean endingKey;
    /** Access device set by debugSetAccessDevice, sent with the next openSession. */
    private String debugApiKey;
    /**
     * Read only while debugApiKey is non-null.
     */
    private String debugSecretKey;

    /** Handed to the application on bind. */
    public class SekorBinder extends Binder {
        /**
         * Returns this very service instance, so the bound client shares its state.
         */
        public CalleBexService getService() {
            return CalleBexService.this;
        }
    }

    /** Replays a failed BLE action. */
    abstract static class RetryAction {
        abstract void retry();
    }

    /** Where a key use came from, as written to the usage log. */
    public enum UsageSource {
        /**
         * Only value; reportKeyUsage passes it on to SyncLogActionsTask for the log entry.
         */
        EXTERNAL
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The store must be open before the active-key query below.
        ActiveAndroid.initialize(context);
        // Restores the active key from the store, so BLE actions work again after a restart; null
        // when no key is active.
        currentKey = ActiveKeyStore.getActiveKey();
        // Until configureEnvironment names another target, calls go to PROD.
        configureEnvironment(Url.PROD);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Stops taking new tasks; tasks already queued still run, since shutdown does not cancel
        // them.
        executor.shutdown();
        super.onDestroy();
    }

    // ---- accessors used by the tasks ----

    static ExecutorService getExecutor(CalleBexService s) {
        // These static accessors give the task and handler classes of this package the service's
        // private state; they read and write the same fields the service itself uses.
        return s.executor;
    }

    static Handler getMainHandler(CalleBexService s) {
        return s.mainHandler;
    }

    static KeycoreApi getKeycoreApi(CalleBexService s) {
        return s.api;
    }

    static Key currentKey(CalleBexService s) {
        return s.currentKey;
    }

    static void setActiveKey(CalleBexService s, Key key) {
        // Only the in-memory key changes; the stored Active flag is left to the caller.
        s.currentKey = key;
    }

    static void clearActiveKey(CalleBexService s) {
        // BLE actions then report NO_KEY until a key is set again.
        s.currentKey = null;
    }

    static void setEndingKey(CalleBexService s, boolean endingKey) {
        s.endingKey = endingKey;
    }

    /** Opens the local store before key writes, if the application has not. */
    static void prepareKeyCache(CalleBexService s) {
        // ActiveAndroid.initialize is called on each use; prepareKeyCache, beginKeyUpdate,
        // prepareSynthesisStore and prepareUsageLogStore all perform this same call.
        ActiveAndroid.initialize(s.getApplicationContext());
    }

    /** Opens the local store before key reads, if the application has not. */
    static void beginKeyUpdate(CalleBexService s) {
        ActiveAndroid.initialize(s.getApplicationContext());
    }

    /** Opens the local store before vehicle synthesis reads and writes. */
    static void prepareSynthesisStore(CalleBexService s) {
        ActiveAndroid.initialize(s.getApplicationContext());
    }

    /** Opens the local store before usage log reads and writes. */
    static void prepareUsageLogStore(CalleBexService s) {
        ActiveAndroid.initialize(s.getApplicationContext());
    }

    /** Delivers an API failure to the user callback on the main looper. A null callback drops it. */
    static void handleApiFailure(CalleBexService s, final ApiErrorCallback callback, final HttpStatus httpStatus,
                                 final ApiCode apiCode) {
        if (callback == null)
            return;
        // Posting keeps the user callback on the main thread even when the failure arrives on
        // another thread.
        s.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onApiError(httpStatus, apiCode);
            }
        });
    }

    /** Records one key use and sends the stored usage log. */
    static void reportKeyUsage(CalleBexService s, String method, String inputParams, UsageSource usage,
                               String result, String notes, boolean success) {
        // Runs on the executor, so the log write and send follow any store tasks already queued.
        s.executor.execute(new SyncLogActionsTask(s, method, usage, inputParams, result, notes, success));
    }

    // ---- Core ----

    /** Points the API client at the target; the same target keeps its client and session. */
    @Override
    public void configureEnvironment(Url url) {
        // Calling PROD twice keeps the first client and its session; switching to another target
        // builds a new KeycoreApi, and isAuthenticated and getAccessDeviceToken then read that new
        // client's session.
        if (api == null || this.url != url) {
            this.url = url;
            api = new KeycoreApi(getApplicationContext(), url);
        }
    }

    @Override
    public void debugSetAccessDevice(String apiKey, String secretKey) {
        // Only stored here; openSession applies them to every later session request while
        // debugApiKey is non-null.
        debugApiKey = apiKey;
        debugSecretKey = secretKey;
    }

    @Override
    public void openSession(OtaSessionRequest request, final AuthenticateCallback callback) {
        // Only the device token of the caller's request is kept; the API key and secret come from
        // debugSetAccessDevice.
        if (debugApiKey != null)
            request = new OtaSessionRequest(debugApiKey, debugSecretKey, request.getDeviceToken());
        api.authenticate(new OtaSessionRequestBody(request), new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                // A null callback is allowed; success is then silent.
                if (callback != null)
                    callback.onAuthenticated();
            }

            @Override
            public void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
                handleApiFailure(CalleBexService.this, callback, httpStatus, apiCode);
            }
        });
    }

    @Override
    public void closeSession() {
        // No client yet means no session to clear.
        if (api == null)
            return;
        // Clears token and flag locally only; no server call is made.
        api.getSession().setToken(null);
        api.getSession().setAuthenticated(false);
    }

    @Override
    public boolean isAuthenticated() {
        // False before any client exists.
        return api != null && api.getSession().isAuthenticated();
    }

    @Override
    public String getAccessDeviceToken() {
        // Null before any client exists or after closeSession.
        return api == null ? null : api.getSession().getToken();
    }

    @Override
    public void switchToKey(OtaKey otaKey, SwitchToKeyCallback callback) {
        // Queued on the executor behind any store task already submitted.
        executor.execute(new SwitchToKeyTask(this, otaKey, callback));
    }

    @Override
    public void getLocalKeys(DataLoader loader) {
        executor.execute(new LocalKeysLoadTask(this, loader));
    }

    @Override
    public void getVehicleDataHistory(OtaKey otaKey, DataLoader loader) {
        executor.execute(new VehicleDataHistoryLoadTask(this, otaKey, loader));
    }

    /** The stored keys, as the user sees them. */
    List<OtaKey> getLocalKeys() {
        // Reads every stored Key, active or not, and converts them with KeyConverter.
        beginKeyUpdate(this);
        return KeyConverter.toCalleBex(new Select().from(Key.class).execute());
    }

    /** The stored vehicle data of a key, in stored order; empty for a key unknown locally. */
    List<OtaVehicleData> getVehicleDataHistory(OtaKey otaKey) {
        List<OtaVehicleData> history = new ArrayList<>();
        // Looks up by server id only, so an OtaKey known only by its external id yields the empty
        // list.
        Key key = otaKey == null ? null : KeyStore.findKey(otaKey.getOtaId(), null);
        if (key == null)
            return history;
        prepareSynthesisStore(this);
        List<VehicleSynthesis> syntheses = new Select().from(VehicleSynthesis.class)
                .where("Key = ?", key.getId()).execute();
        for (VehicleSynthesis synthesis : syntheses)
            history.add(new OtaVehicleData(synthesis));
        return history;
    }

    // ---- Api ----

    @Override
    public void getKeys(GetKeysCallback callback) {
        // Unlike endKey and syncVehicleData, this call is sent straight to KeycoreApi rather than
        // queued on the executor.
        api.getKeys(new GetKeysResponseHandler(this, callback));
    }

    @Override
    public void getKey(OtaKeyRequest request, GetKeyCallback callback) {
        api.getKey(new OtaKeyRequestBody(request), new GetKeyApiCallback(this, callback));
    }

    @Override
    public void createKey(OtaKeyRequest request, CreateKeyCallback callback) {
        api.createKey(new OtaKeyRequestBody(request), new CreateKeyApiCallback(this, callback));
    }

    @Override
    public void updateKey(OtaKeyRequest request, UpdateKeyCallback callback) {
        api.updateKey(new OtaKeyRequestBody(request), new UpdateKeyResponseHandler(this, callback));
    }

    @Override
    public void enableKey(OtaKeyRequest request, EnableKeyCallback callback) {
        api.enableKey(new OtaKeyRequestBody(request), new EnableKeyApiCallback(this, callback));
    }

    @Override
    public void endKey(OtaKeyRequest request, EndKeyCallback callback) {
        // Queued on the executor so it reads the key's NEW syntheses after any synthesis saves
        // already queued by reportSynthesis.
        executor.execute(new EndKeyTask(this, request, callback));
    }

    @Override
    public void generateTokens(OtaKeyRequest request, GenerateTokensCallback callback) {
        api.generateToken(new OtaKeyRequestBody(request), new GenerateTokensApiCallback(this, callback));
    }

    @Override
    public void getVehicles(int page, int size, GetVehiclesCallback callback) {
        // Example: page 0 and size 20 go to the server as those exact numbers; no range check is
        // made here.
        PageRequest request = new PageRequest();
        request.setPage(page);
        request.setSize(size);
        api.getVehicles(request, new GetVehiclesApiCallback(this, callback));
    }

    @Override
    public void syncVehicleData(SyncVehicleDataCallback callback) {
        // Queued behind pending reportSynthesis saves, so frames read before this call are
        // included.
        executor.execute(new SyncVehicleDataTask(this, callback));
    }

    // ---- Ble ----

    /** The BLE link to the vehicle of the current key; made on first use. */
    private BleManager bleManager;
    /** The last vehicle data read over BLE; its battery voltage drives the unlock engine check. */
    private VehicleSynthesis lastVehicleData;

    BleManager bleManager() {
        // Made on first BLE use; the RTC callback is attached once, at creation.
        if (bleManager == null) {
            bleManager = new BleManager(getApplicationContext());
            bleManager.setRtcCallback(new BleManager.RtcCallback() {
                @Override
                public void onRtcChallenge(RtcTime rtc) {
                    answerRtcChallenge(rtc);
                }

                // A skipped RTC exchange needs no answer, so nothing is done.
                @Override
                public void onRtcSkipped() {
                }
            });
        }
        return bleManager;
    }

    /** The vehicle's clock asks for the time: the server's RTC time for that challenge is written back. */
    private void answerRtcChallenge(RtcTime rtc) {
        // Reads currentKey once, so a key switch during this method cannot change which key is
        // used.
        Key key = currentKey;
        // Without a client, a key or the key's vehicle there is no vehicle id to ask for, so the
        // challenge goes unanswered.
        if (api == null || key == null || key.getVehicle() == null)
            return;
        // The server is asked with the vehicle's server id and the module's random value; the
        // returned string is written back over BLE unchanged.
        api.fetchRtcTime(key.getVehicle().getOtaId(), rtc.getModuleRandom(),
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String rtcTime) {
                        // The field is set here, because only the manager raises this challenge.
                        bleManager.answerRtc(rtcTime);
                    }

                    @Override
                    public void onFailure(HttpStatus httpStatus, ApiCode apiCode) {
                        // A failure is only logged; the vehicle's challenge stays unanswered.
                        OtaLogger.log(Log.WARN, "CalleBexService",
                                "no RTC time: " + httpStatus + " " + apiCode);
                    }
                });
    }

    /** Delivers a BLE error on the main looper. A null callback drops it. */
    private void postBleError(final BleErrorCallback callback,
                              final BleError error) {
        if (callback == null)
            return;
        // Like handleApiFailure, delivered on the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onBleError(error);
            }
        });
    }

    /** Sends an action with the current key; with vehicle data requested, the data is read after it. */
    private void sendAction(VehicleAction action, boolean requestVehicleData,
                            final BleActionHandler handler) {
        // Without a key the error still reaches the handler asynchronously on the main looper, the
        // same way a BLE result would.
        if (currentKey == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handler.handleError(BleError.NO_KEY);
                }
            });
            return;
        }
        // The last argument is true for every action sent through this method.
        bleManager().doAction(currentKey, action, requestVehicleData, handler, true);
    }

    @Override
    public void scan(BleScanCallback callback) {
        // Scan, connect and data reads need the current key; without one the callback gets NO_KEY.
        if (currentKey == null) {
            postBleError(callback, BleError.NO_KEY);
            return;
        }
        bleManager().scan(currentKey, callback);
    }

    @Override
    public void stopScanning() {
        // Creates the BleManager if no BLE call came before.
        bleManager().stopScanning();
    }

    /** Connects to the vehicle of the current key; flag is the GATT auto-connect. */
    @Override
    public void connect(boolean flag, final BleConnectionCallback callback) {
        if (currentKey == null) {
            postBleError(callback, BleError.NO_KEY);
            return;
        }
        // The key passed to these callbacks is not forwarded; the user callback gets only the
        // outcome.
        bleManager().connect(currentKey, flag, new BleManager.ConnectCallback() {
            @Override
            public void onConnected(Key key) {
                if (callback != null)
                    callback.onConnected();
            }

            @Override
            public void onConnectionError(Key key, BleError error) {
                if (callback != null)
                    callback.onBleError(error);
            }
        });
    }

    @Override
    public void disconnect(final BleDisconnectionCallback callback) {
        // Disconnect needs no key, so it still works after the current key was cleared.
        bleManager().disconnect(new BleDisconnectCallback() {
            @Override
            public void onDisconnected() {
                if (callback != null)
                    callback.onDisconnected();
            }

            @Override
            public void onSdkBleError(BleError error) {
                if (callback != null)
                    callback.onBleError(error);
            }
        });
    }

    @Override
    public void unlockDoors(boolean requestVehicleData, boolean skipEngineCheck,
                            BleUnlockDoorsCallback callback) {
        // The public unlock passes skipEngineCheck to a handler that can check the engine; the
        // package-private overload below uses UnlockDoorsBleHandler, which takes no such choice.
        sendAction(VehicleAction.UNLOCK_DOORS, requestVehicleData,
                new UnlockDoorsWithEngineCheckHandler(this, callback, skipEngineCheck, requestVehicleData));
    }

    void unlockDoors(boolean requestVehicleData, BleUnlockDoorsCallback callback) {
        sendAction(VehicleAction.UNLOCK_DOORS, requestVehicleData,
                new UnlockDoorsBleHandler(this, callback, requestVehicleData));
    }

    @Override
    public void lockDoors(boolean requestVehicleData, BleLockDoorsCallback callback) {
        sendAction(VehicleAction.LOCK_DOORS, requestVehicleData,
                new LockDoorsBleHandler(this, callback, requestVehicleData));
    }

    /** Reads the vehicle data now; it becomes the last vehicle data. */
    @Override
    public void getVehicleData(final BleVehicleDataCallback callback) {
        if (currentKey == null) {
            postBleError(callback, BleError.NO_KEY);
            return;
        }
        // The listener is built with the key current at this moment.
        bleManager().readVehicleData(new BleVehicleDataListener(currentKey) {
            @Override
            public void onVehicleData(VehicleSynthesis synthesis) {
                // Only kept in memory here; unlike reportSynthesis, nothing is saved as NEW for a
                // later sync.
                lastVehicleData = synthesis;
                if (callback != null)
                    callback.onVehicleDataUpdated(
                            new OtaLastVehicleData(synthesis));
            }

            @Override
            public void onSynthesisError(BleError error) {
                if (callback != null)
                    callback.onBleError(error);
            }
        });
    }

    @Override
    public void enableEngine(boolean requestVehicleData, BleEnableEngineCallback callback) {
        sendAction(VehicleAction.ENABLE_ENGINE, requestVehicleData,
                new EnableEngineBleHandler(this, callback, requestVehicleData));
    }

    @Override
    public void disableEngine(boolean requestVehicleData, BleDisableEngineCallback callback) {
        sendAction(VehicleAction.DISABLE_ENGINE, requestVehicleData,
                new DisableEngineBleHandler(this, callback, requestVehicleData));
    }

    @Override
    public boolean isConnectedToVehicle() {
        // False until some BLE call has created the manager.
        return bleManager != null && bleManager.isConnected();
    }

    /**
     * Each unnamed action follows the same path: sendAction with its own handler, with flag passed
     * as requestVehicleData.
     */
    void unnamedActionOne(boolean flag, BleUnnamedActionOneCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_ONE, flag,
                new UnnamedActionOneBleHandler(this, callback, flag));
    }

    void unnamedActionTwo(boolean flag, BleUnnamedActionTwoCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_TWO, flag,
                new UnnamedActionTwoBleHandler(this, callback, flag));
    }

    void unnamedActionThree(boolean flag, BleUnnamedActionThreeCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_THREE, flag,
                new UnnamedActionThreeBleHandler(this, callback, flag));
    }

    void unnamedActionFour(boolean flag, BleUnnamedActionFourCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_FOUR, flag,
                new UnnamedActionFourBleHandler(this, callback, flag));
    }

    void unnamedActionFive(boolean flag, BleUnnamedActionFiveCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_FIVE, flag,
                new UnnamedActionFiveBleHandler(this, callback, flag));
    }

    void unnamedActionSix(boolean flag, BleUnnamedActionSixCallback callback) {
        sendAction(VehicleAction.UNNAMED_ACTION_SIX, flag,
                new UnnamedActionSixBleHandler(this, callback, flag));
    }

    /**
     * Keeps the vehicle data read after an action: it becomes the last vehicle data and is stored
     * as NEW for the next sync; door actions also report it to their callback.
     */
    static void reportSynthesis(final CalleBexService s, String operation,
                                final BleErrorCallback callback,
                                final VehicleSynthesis synthesis) {
        // Set at once on the calling thread, so the unlock engine check sees the new voltage
        // before the save finishes.
        s.lastVehicleData = synthesis;
        s.executor.execute(new Runnable() {
            @Override
            public void run() {
                // The save runs on the executor, so a later syncVehicleData task sees this frame
                // as NEW.
                prepareSynthesisStore(s);
                synthesis.setSyncState(SyncState.NEW);
                synthesis.save();
                // Only callbacks that accept vehicle data get the frame; for other actions it is
                // just stored.
                if (!(callback instanceof BleVehicleDataUpdatedCallback))
                    return;
                // Built on the worker thread from the saved row, then handed to the main looper.
                final OtaVehicleData vehicleData = new OtaVehicleData(synthesis);
                s.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((BleVehicleDataUpdatedCallback) callback)
                                .onVehicleDataUpdated(vehicleData);
                    }
                });
            }
        });
    }

    /**
     * A failed BLE action. NOT_CONNECTED with a current key connects first and then re-issues the
     * call through the retry; any other error goes to the callback.
     */
    static void handleBleFailure(final CalleBexService s, String operation,
                                 final BleErrorCallback callback,
                                 BleError error, final RetryAction retry) {
        // Every failure is logged with its operation name first, whatever happens next.
        OtaLogger.log(Log.WARN, "CalleBexService", operation + " failed: " + error);
        // Example: NOT_CONNECTED on a lock, with a key and a retry, connects without auto-connect
        // and then replays the lock; if connecting fails, the callback gets the connection error
        // instead of NOT_CONNECTED.
        if (error == BleError.NOT_CONNECTED && s.currentKey != null
                && retry != null) {
            s.connect(false, new BleConnectionCallback() {
                @Override
                public void onConnected() {
                    retry.retry();
                }

                @Override
                public void onBleError(BleError connectionError) {
                    // The original error is dropped; the callback sees why the reconnection
                    // failed.
                    s.postBleError(callback, connectionError);
                }
            });
            return;
        }
        s.postBleError(callback, error);
    }

    static Float getBatteryVoltage(CalleBexService s) {
        // Null before any frame was read, or when the last frame held no voltage.
        return s.lastVehicleData == null ? null : s.lastVehicleData.getBatteryVoltage();
    }
}
