/*
 * Declares the Retrofit endpoints of the remote key and vehicle backend. Each method returns an
 * unexecuted Call that the caller runs synchronously or enqueues, and relative paths resolve
 * against the base URL of the Retrofit instance. Most responses share the ApiResponse envelope
 * with a typed result, while the server-time endpoint returns a bare Long.
 */
package com.callebex.sdk.api;

import com.callebex.sdk.api.model.request.SynthesesRequest;
import com.callebex.sdk.api.model.request.ActionsRequest;
import com.callebex.sdk.api.model.request.OtaKeyRequestBody;
import com.callebex.sdk.api.model.request.OtaSessionRequestBody;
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
import com.callebex.sdk.nfc.SynthesisResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so only code in this package can obtain an implementation through
 * Retrofit.create.
 */
interface ApiServices {


    @POST("key/update")
    Call<ApiResponse<UpdateKeyResult>> updateKey(@Body OtaKeyRequestBody key);

    @POST("key/create")
    Call<ApiResponse<CreateKeyResult>> createKey(@Body OtaKeyRequestBody key);

    @POST("key/enable")
    Call<ApiResponse<EnableKeyResult>> enableKey(@Body OtaKeyRequestBody key);

    /**
     * Retrofit leaves out null query values, so a key can be looked up by id alone, by extId
     * alone, or by both.
     */
    @GET("key")
    Call<ApiResponse<KeyResult>> getKey(@Query("id") Long id, @Query("extId") String externalId);

    /**
     * Ending a key posts to the restitute route, with the same key body as create, update and
     * enable.
     */
    @POST("key/restitute")
    Call<ApiResponse<EndKeyResult>> endKey(@Body OtaKeyRequestBody key);

    @GET("keys")
    Call<ApiResponse<KeysResult>> getKeys();

    /**
     * The page and size parameters are primitives, so both are always sent.
     */
    @GET("vehicle/list")
    Call<ApiResponse<VehicleListResult>> getVehicles(@Query("page") int page, @Query("size") int size);

    @GET("time")
    Call<ApiResponse<RtcTimeResult>> getRtcTime(@Query("vehicleId") Long vehicleId, @Query("moduleRandom") String moduleRandom);

    /**
     * The {user-type} segment is replaced by the userType argument, URL-encoded, so one method
     * serves every user type.
     */
    @POST("authenticate/{user-type}")
    Call<ApiResponse<AuthenticateResult>> authenticate(@Body OtaSessionRequestBody user, @Path("user-type") String userType);

    @GET("authenticate/time")
    Call<Long> getTime();

    /**
     * The Void result means callers look only at the envelope's status, not at a payload.
     */
    @POST("report/log")
    Call<ApiResponse<Void>> log(@Body ActionsRequest log);

    @POST("synthesis")
    Call<ApiResponse<SynthesisResult>> sendSynthesis(@Body SynthesesRequest synthesesRequest);

    @POST("key/generateToken")
    Call<ApiResponse<TokenResult>> generateToken(@Body OtaKeyRequestBody otaToken);

}
