/*
 * Adapts Retrofit's Callback to the SDK's callbacks. onResponse extracts the value from the body
 * and hands it to deliver, which each subclass implements to call its own onSuccess. Both Retrofit
 * entry points are final, so a subclass only decides which values it accepts.
 */
package com.callebex.sdk.api.callback;

import com.callebex.sdk.api.BaseApi;
import com.callebex.sdk.api.model.data.AuthResponse;
import com.callebex.sdk.api.model.response.ApiResponse;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.HttpStatus;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns a Retrofit answer into the typed onSuccess of a subclass or into
 * onFailure(HttpStatus, ApiCode). A non-2xx answer fails with the "error" code of its body (read as
 * an AuthResponse, UNKNOWN_ERROR when absent); an unreachable server fails with HTTP_NO_NETWORK and
 * an unreadable answer with HTTP_UNKNOWN, both with UNKNOWN_ERROR.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // The status is mapped before the success check, so both branches report the same
        // HttpStatus. A 2xx answer with no body still reaches deliver, with null.
        HttpStatus http = HttpStatus.valueOf(response.code());
        if (!response.isSuccessful()) {
            onFailure(http, errorCode(response.errorBody()));
            return;
        }
        T body = response.body();
        // An ApiResponse hands on its result; a bare value (the server time) hands on itself.
        Object value = body instanceof ApiResponse ? ((ApiResponse<?>) body).getResult() : body;
        // A false return turns a 2xx answer into a failure that keeps the real status. Example: a
        // 200 whose result lacks the expected field fails with that 200 and UNKNOWN_ERROR.
        if (!deliver(value)) {
            onFailure(http, ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        // IOException stands for connection and timeout failures from OkHttp. Every other
        // throwable maps to HTTP_UNKNOWN.
        onFailure(t instanceof IOException ? HttpStatus.HTTP_NO_NETWORK : HttpStatus.HTTP_UNKNOWN, ApiCode.UNKNOWN_ERROR);
    }

    /**
     * Hands the answer's value to the typed onSuccess; false when it lacks what onSuccess needs.
     */
    abstract boolean deliver(Object value);

    public abstract void onFailure(HttpStatus http, ApiCode code);

    private static ApiCode errorCode(ResponseBody body) {
        try {
            // body.string() consumes the error body, so the code can be read only once per
            // response.
            AuthResponse error = body == null ? null : BaseApi.GSON.fromJson(body.string(), AuthResponse.class);
            return error == null ? ApiCode.UNKNOWN_ERROR : error.getApiCode();
        } catch (IOException | RuntimeException unreadable) {
            return ApiCode.UNKNOWN_ERROR;
        }
    }
}
