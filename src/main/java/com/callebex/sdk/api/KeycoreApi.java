package com.callebex.sdk.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.callebex.sdk.api.callback.AuthenticateCallback;
import com.callebex.sdk.api.callback.CreateKeyCallback;
import com.callebex.sdk.api.callback.EnableKeyCallback;
import com.callebex.sdk.api.callback.EndKeyCallback;
import com.callebex.sdk.api.callback.GenerateTokenCallback;
import com.callebex.sdk.api.callback.GetKeyCallback;
import com.callebex.sdk.api.callback.KeysCallback;
import com.callebex.sdk.api.callback.LogCallback;
import com.callebex.sdk.api.callback.RtcTimeCallback;
import com.callebex.sdk.api.callback.SynthesisCallback;
import com.callebex.sdk.api.callback.TimeCallback;
import com.callebex.sdk.api.callback.UpdateKeyCallback;
import com.callebex.sdk.api.callback.VehiclesCallback;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.api.model.request.ActionsRequest;
import com.callebex.sdk.api.model.request.OtaKeyRequestBody;
import com.callebex.sdk.api.model.request.OtaSessionRequestBody;
import com.callebex.sdk.api.model.request.PageRequest;
import com.callebex.sdk.api.model.request.SynthesesRequest;
import com.callebex.sdk.api.model.response.ApiResponse;
import com.callebex.sdk.api.model.response.AuthenticateResult;
import com.callebex.sdk.api.model.response.CreateKeyResult;
import com.callebex.sdk.api.model.response.EnableKeyResult;
import com.callebex.sdk.api.model.response.EndKeyResult;
import com.callebex.sdk.api.model.response.KeyResult;
import com.callebex.sdk.api.model.response.KeysResult;
import com.callebex.sdk.api.model.response.RtcTimeResult;
import com.callebex.sdk.api.model.response.TokenResult;
import com.callebex.sdk.api.model.response.UpdateKeyResult;
import com.callebex.sdk.api.model.response.VehicleListResult;
import com.callebex.sdk.core.tool.OtaLogger;
import com.callebex.sdk.nfc.SynthesisResult;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;
import com.callebex.sdk.service.api.enumerator.Url;

import java.util.Calendar;
import java.util.List;

/**
 * Keycore Api implementation
 */
public final class KeycoreApi extends BaseApi {

  /**
   * This handler is bound to the main looper. Every success and failure handed to an ApiCallback
   * is posted through it, so callbacks never run on the caller's thread or a network thread.
   */
  Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Create keycore API.
   *
   * @param appContext application context
   * @param url        API URL
   */
  public KeycoreApi(Context appContext, Url url) {
    super(appContext, url);
  }

  /**
   * Create a keys to access an callebex.
   *
   * @param request     form containing key datas
   * @param apiCallback key created or failure
   */
  public void createKey(OtaKeyRequestBody request, final ApiCallback<OtaKey> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // A null active network means no connection at all. A connecting network still counts, so a
    // request may start before the link is up. Without a network the callback gets HTTP_NO_NETWORK
    // with UNKNOWN_ERROR, and no retry is attempted.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }

    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // A timeOffset of 0 marks the clock as not yet synchronized. The server time is fetched
      // first, and createKey is replayed from the top once the offset is set.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          // A failed time request is dispatched without a RetryAction, so it is never retried,
          // whatever its sub-code.
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.createKey(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          // The offset is server time minus device time in milliseconds. For example, server 10500
          // and device 10000 give 500. A device clock running ahead gives a negative offset.
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      // Stop here: the key request itself is sent only by the replay in resultCallback, after the
      // offset is set.
      return;
    }

    // Call API to create a key
    getService().createKey(request).enqueue(new CreateKeyCallback<ApiResponse<CreateKeyResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // The RetryAction replays createKey with the same request and callback. dispatchResult
        // uses it only for ERROR_INVALID_AUTH_TIME_DELAY.
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.createKey(request, apiCallback);
          }
        });
      }

      @Override
      public void onSuccess(OtaKey result) {
        // With no callback the created key is not delivered at all. ApiCallbackRunnable assumes a
        // non-null callback.
        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, result));
        }
      }
    });
  }

  /**
   * Update a key.
   *
   * @param request     formular
   * @param apiCallback callback on success
   */
  public void updateKey(OtaKeyRequestBody request, final ApiCallback<OtaKey> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // This method follows the same no-network rule as createKey: the failure has no RetryAction.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // Same synchronization as createKey: updateKey is replayed once a server time is received.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.updateKey(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    // Call API to update a key
    getService().updateKey(request).enqueue(new UpdateKeyCallback<ApiResponse<UpdateKeyResult>>() {
      @Override
      public void onSuccess(OtaKey result) {
        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, result));
        }
      }

      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // Only an ERROR_INVALID_AUTH_TIME_DELAY failure replays updateKey; any other failure goes
        // to the callback.
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.updateKey(request, apiCallback);
          }
        });
      }
    });
  }

  /**
   * Enable a key.
   *
   * @param request     formular
   * @param apiCallback callback with the enabled key or the failure
   */
  public void enableKey(OtaKeyRequestBody request, final ApiCallback<OtaKey> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // This method also checks connectivity before any time request, so an offline device never
    // starts a synchronization.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // enableKey is replayed after synchronization, so the network check runs a second time.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.enableKey(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().enableKey(request).enqueue(new EnableKeyCallback<ApiResponse<EnableKeyResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // A time-delay failure replays enableKey with the same request. Other failures are posted
        // to the callback.
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.enableKey(request, apiCallback);
          }
        });
      }

      @Override
      public void onSuccess(OtaKey result) {
        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, result));
        }
      }
    });
  }

  /**
   * Get a key according to the given id
   *
   * @param request formular
   * @param apiCallback callback
   */
  public void getKey(final OtaKeyRequestBody request, final ApiCallback<OtaKey> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // The key is fetched only after the clock offset is known; until then this callback replays
      // getKey.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.getKey(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    // Only the OTA id and external id are read from the request; its other fields do not reach
    // this call.
    getService().getKey(request.getOtaId(), request.getExtId()).enqueue(new GetKeyCallback<ApiResponse<KeyResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.getKey(request, apiCallback);
          }
        });
      }

      @Override
      public void onSuccess(OtaKey result) {
        // The key is posted to the main looper; a null callback discards it.
        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, result));
        }
      }
    });
  }

  /**
   * End the given key.
   *
   * @param request formular
   * @param apiCallback callback
   */
  public void endKey(final OtaKeyRequestBody request, final ApiCallback<OtaKey> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // endKey is replayed after synchronization with the same request and callback.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.endKey(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().endKey(request).enqueue(new EndKeyCallback<ApiResponse<EndKeyResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // A time-delay failure replays the end request with the same arguments. Other failures are
        // posted to the callback.
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.endKey(request, apiCallback);
          }
        });
      }

      @Override
      public void onSuccess(OtaKey result) {
        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, result));
        }
      }
    });
  }

  /**
   * Retrieves key list from connected user.
   *
   * @param apiCallback callback
   */
  public void getKeys(final ApiCallback<List<OtaKey>> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // getKeys takes no request, so the replay after synchronization passes only the callback.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.getKeys(apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().getKeys().enqueue(new KeysCallback<ApiResponse<KeysResult>>() {

      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // This calls dispatchResult on the same instance that api refers to in the other methods.
        // The retry behaves identically.
        dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            getKeys(apiCallback);
          }
        });
      }

      @Override
      public void onSuccess(List<OtaKey> keys) {
        if (apiCallback != null) {
          // The list is handed over as received from the service, on the main looper.
          mainHandler.post(new ApiCallbackRunnable(KeycoreApi.this, apiCallback, keys));
        }
      }
    });
  }

  /**
   * Retrieve vehicles
   *
   * @param request     page and size to retrieve
   * @param apiCallback callback
   */
  public void getVehicles(final PageRequest request, final ApiCallback<Pair<List<Vehicle>, List<Long>>> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // getVehicles is replayed with the same PageRequest after synchronization.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.getVehicles(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    // Only page and size are read from the request.
    getService().getVehicles(request.getPage(), request.getSize()).enqueue(new VehiclesCallback<ApiResponse<VehicleListResult>>() {
      @Override
      public void onSuccess(List<Vehicle> vehicleCollection, List<Long> devices) {
        if (apiCallback != null) {
          // Vehicles and devices are delivered together as one Pair, with vehicles first and
          // devices second.
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, new Pair<>(vehicleCollection, devices)));
        }
      }

      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.getVehicles(request, apiCallback);
          }
        });
      }
    });
  }


  /**
   * Send action logs.
   *
   * @param request     ActionRequest
   * @param apiCallback callback
   */
  public void log(final ActionsRequest request, final ApiCallback<Void> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the action logs are not sent, and the failure goes to the callback with no
    // retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // log is replayed with the same ActionsRequest after synchronization.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.log(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().log(request).enqueue(new LogCallback<ApiResponse<Void>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.log(request, apiCallback);
          }
        });
      }

      @Override
      public void onSuccess() {
        if (apiCallback != null) {
          // The callback is for Void, so success carries a null value.
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, null));
        }
      }
    });
  }

  /**
   * Authenticate the device and store the received token
   *
   * @param request     API request
   * @param apiCallback callback when authentication complete or failed
   */
  public void authenticate(OtaSessionRequestBody request, final ApiCallback<Void> apiCallback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(apiCallback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // authenticate is replayed once the clock offset is known.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(apiCallback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.authenticate(request, apiCallback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().authenticate(request, "accessDevice").enqueue(new AuthenticateCallback<ApiResponse<AuthenticateResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // A time-delay failure replays authentication with the same request. Other failures leave
        // the session untouched.
        api.dispatchResult(apiCallback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.authenticate(request, apiCallback);
          }
        });
      }

      // The token is stored and the session marked authenticated before the callback is posted.
      // Code run from onSuccess therefore already sees an authenticated session.
      @Override
      public void onSuccess(String result) {
        // Store the token
        api.getSession().setToken(result);
        api.getSession().setAuthenticated(true);

        if (apiCallback != null) {
          mainHandler.post(new ApiCallbackRunnable(api, apiCallback, null));
        }
      }
    });
  }

  /**
   * Retrieve the RTC time
   *
   * @param id       identifier sent with the request
   * @param token    token sent with the request
   * @param callback RTC time or failure
   */
  public void fetchRtcTime(final Long id, final String token, final ApiCallback<String> callback) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (timeOffset == 0) {
      // fetchRtcTime is replayed with the same id and token after synchronization.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(callback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.fetchRtcTime(id, token, callback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    // id and token are passed unchanged to the RTC time request.
    getService().getRtcTime(id, token).enqueue(new RtcTimeCallback<ApiResponse<RtcTimeResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // A time-delay failure replays fetchRtcTime with the same id and token.
        api.dispatchResult(callback, http, code, new RetryAction() {
          @Override
          public void retry() {
            api.fetchRtcTime(id, token, callback);
          }
        });
      }

      @Override
      public void onSuccess(String result) {
        if (null != callback) {
          mainHandler.post(new ApiCallbackRunnable(api, callback, result));
        }
      }
    });
  }

  /**
   * Generate a token for the given key
   * @param request key to generate token
   * @param callback key returned by the server
   */
  public void generateToken(final OtaKeyRequestBody request, final ApiCallback<OtaKey> callback) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the failure is dispatched with no retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    final KeycoreApi api = this;

    // Check is client need to synchronized time
    if (this.timeOffset == 0) {
      // generateToken is replayed once the offset is set. Only this synchronization step leads to
      // a replay for this method.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            api.dispatchResult(callback, http, code, null);
          } else {
            // Synchronization success, retry the request
            api.generateToken(request, callback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });

      return;
    }

    getService().generateToken(request).enqueue(new GenerateTokenCallback<ApiResponse<TokenResult>>() {
      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // Unlike the other calls, this failure is passed on without a RetryAction. Even
        // ERROR_INVALID_AUTH_TIME_DELAY reaches the callback without a replay.
        api.dispatchResult(callback, http, code, null);
      }

      @Override
      public void onSuccess(OtaKey result) {
        if (null != callback) {
          mainHandler.post(new ApiCallbackRunnable(api, callback, result));
        }
      }
    });
  }

  /**
   * Synchronize SDK and send NFC result
   * @param request synthesis to send
   * @param callback callback, no return
   */
  public void sendSynthesis(final SynthesesRequest request, final ApiCallback<Void> callback) {
    // Check network state
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Without a network the synthesis is not sent, and the failure goes to the callback with no
    // retry.
    if (!(activeNetwork != null && activeNetwork.isConnectedOrConnecting())) {
      dispatchResult(callback, HttpStatus.HTTP_NO_NETWORK, ApiCode.UNKNOWN_ERROR, null);
      return;
    }
    // Check is client need to synchronized time
    if (this.timeOffset == 0) {
      // dispatchResult and sendSynthesis are called directly on this instance, which behaves the
      // same as the api reference in the other methods.
      final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(boolean success, HttpStatus http, ApiCode code) {
          if (!success) {
            // Synchronization failure
            dispatchResult(callback, http, code, null);
          } else {
            // Synchronization success, retry the request
            sendSynthesis(request, callback);
          }
        }
      };

      // Initiate synchronization
      getService().getTime().enqueue(new TimeCallback() {
        @Override
        public void onSuccess(Long response) {
          timeOffset = response - Calendar.getInstance().
              getTimeInMillis();
          // Synchronization success
          resultCallback.onResult(true, null, null);
        }

        @Override
        public void onFailure(HttpStatus http, ApiCode code) {
          // Synchronization failure
          resultCallback.onResult(false, http, code);
        }
      });
      return;
    }

    getService().sendSynthesis(request).enqueue(new SynthesisCallback<ApiResponse<SynthesisResult>>() {
      @Override
      public void onSuccess() {
        if (callback != null) {
          mainHandler.post(new ApiCallbackRunnable(KeycoreApi.this, callback, null));
        }
      }

      @Override
      public void onFailure(HttpStatus http, ApiCode code) {
        // A time-delay failure replays sendSynthesis with the same request.
        dispatchResult(callback, http, code, new RetryAction() {
          @Override
          public void retry() {
            sendSynthesis(request, callback);
          }
        });
      }
    });
  }

  /**
   * This is the hook for time synchronization. Success is reported with null http and code; on
   * failure, both come from the time request.
   */
  public interface ResultCallback {
    public void onResult(boolean success, HttpStatus http, ApiCode code);
  }

  /**
   * Replays the original public call. dispatchResult runs it at most once per failure, and only
   * for ERROR_INVALID_AUTH_TIME_DELAY.
   */
  interface RetryAction {
    public void retry();
  }

  /**
   * Routes a failure to the caller. A retry runs only when a RetryAction is given and the sub-code
   * is ERROR_INVALID_AUTH_TIME_DELAY. Every other case ends in onFailure, including a null
   * sub-code or a null RetryAction. The failure is dropped when apiCallback is null.
   */
  void dispatchResult(final ApiCallback apiCallback, final HttpStatus code, final ApiCode subCode, final RetryAction retryAction) {
    if (null == retryAction || null == subCode) {
      // No retry possible
    } else if (subCode == ApiCode.ERROR_INVALID_AUTH_TIME_DELAY) {
      // Time delay error raised, retry is authorized
      OtaLogger.log(Log.WARN, "KeycoreApi", "Invalid auth time delay raised, retry !");
      // The retry re-enters the whole public method, so the network and time checks run again.
      // This failure never reaches the callback; only the outcome of the replayed call does.
      // timeOffset is not cleared here, so the replay skips the time request unless the offset is
      // still 0.
      retryAction.retry();
      return;
    }

    // No retry: forward the failure to the callback on the main thread.
    if (null == apiCallback) {
      return;
    }

    // The failure is posted rather than called directly, so it always arrives on the main looper.
    // Even the immediate no-network failure reaches the caller only after the public method has
    // returned.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        apiCallback.onFailure(code, subCode);
      }
    });
  }
}
