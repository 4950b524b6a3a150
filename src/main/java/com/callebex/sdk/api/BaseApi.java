/*
 * Builds the HTTP stack that every Keycore call shares: one OkHttp client whose interceptor stamps
 * each request, wrapped in a Retrofit service that decodes bodies with the shared Gson. Subclasses
 * reach the Retrofit interface through getService and the authentication state through getSession.
 * The interceptor reads the session token and timeOffset on OkHttp's threads, so both are volatile
 * and updates from other threads become visible there. A rejected request whose body reports the
 * clock-delay code clears timeOffset before the response reaches the caller.
 */
package com.callebex.sdk.api;

import android.content.Context;

import com.callebex.sdk.api.model.data.AuthResponse;
import com.callebex.sdk.api.model.data.OtaKey;
import com.callebex.sdk.api.model.data.Vehicle;
import com.callebex.sdk.api.serializer.OtaApiUnwrapFactory;
import com.callebex.sdk.api.serializer.OtaKeyListDeserializer;
import com.callebex.sdk.api.serializer.VehicleListDeserializer;
import com.callebex.sdk.service.api.enumerator.ApiCode;
import com.callebex.sdk.service.api.enumerator.Url;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.joda.time.DateTime;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds what every Keycore call shares: the context, the clock offset to the server, the session
 * and the Retrofit service for the target's base URL.
 *
 * <p>Every request carries the device time corrected by timeOffset in the {@code X-Request-Time}
 * header (epoch milliseconds) and, once authenticated, the session token as
 * {@code Authorization: Bearer <token>}.
 */
public abstract class BaseApi {

    /**
     * The Gson every answer is read with: "ota-api" envelopes unwrapped, key and vehicle lists read
     * by their deserializers, Joda DateTime as epoch milliseconds.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new OtaApiUnwrapFactory())
            .registerTypeAdapter(new TypeToken<List<OtaKey>>() { }.getType(), new OtaKeyListDeserializer())
            .registerTypeAdapter(new TypeToken<List<Vehicle>>() { }.getType(), new VehicleListDeserializer())
            .registerTypeAdapter(DateTime.class, new DateTimeMillisAdapter())
            .create();

    protected final Context context;

    /**
     * Server time minus device time, in milliseconds. 0 means not synchronized yet; an answer with
     * ERROR_INVALID_AUTH_TIME_DELAY sets it back to 0 so that the next call synchronizes again.
     */
    volatile long timeOffset;

    /**
     * There is one Session per instance, and the interceptor reads its token on every request, so
     * a new token applies to every later call of this instance.
     */
    private final Session session = new Session();

    private final ApiServices service;

    public BaseApi(Context appContext, Url url) {
        this.context = appContext;
        // As an application interceptor, stampAndSend runs once per call, before OkHttp's own
        // retries and redirects.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        return stampAndSend(chain);
                    }
                })
                .build();
        // The ApiServices proxy is created once. The base URL comes from the Url value, and
        // GsonConverterFactory uses GSON, so envelope unwrapping and the list deserializers apply
        // to every answer.
        this.service = new Retrofit.Builder()
                .baseUrl(url.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(ApiServices.class);
    }

    ApiServices getService() {
        return service;
    }

    public Session getSession() {
        return session;
    }

    private Response stampAndSend(Interceptor.Chain chain) throws IOException {
        // newBuilder keeps the method, URL and body, and header replaces any X-Request-Time
        // already present. Example: a device clock of 1000000 and a timeOffset of 2500 send
        // 1002500.
        Request.Builder request = chain.request().newBuilder()
                .header("X-Request-Time", String.valueOf(System.currentTimeMillis() + timeOffset));
        // The token is read once into a local, so the null check and the header both use the same
        // value.
        String token = session.getToken();
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        Response response = chain.proceed(request.build());
        // Only failed answers are inspected, and successful bodies are never touched here.
        if (!response.isSuccessful()) {
            try {
                // peekBody copies at most 4096 bytes without consuming the stream, so BaseCallback
                // can still read the error body later. A longer body is cut, and if that breaks
                // the JSON the parse ends in the catch.
                AuthResponse error = GSON.fromJson(response.peekBody(4096).string(), AuthResponse.class);
                if (error != null && error.getApiCode() == ApiCode.ERROR_INVALID_AUTH_TIME_DELAY) {
                    // Only this code clears the offset. Other error codes leave it alone, and the
                    // response is returned unchanged in every case.
                    timeOffset = 0;
                }
            } catch (RuntimeException unreadable) {
                // Not a JSON error body: nothing to learn about the clock.
            }
        }
        return response;
    }

    /**
     * Session with the server: the token from the last authentication and whether it succeeded.
     */
    public static final class Session {
        /**
         * Both fields are written by the authentication flow and read without locking. They are
         * set separately, not as one atomic pair.
         */
        private volatile String token;
        private volatile boolean authenticated;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isAuthenticated() {
            return authenticated;
        }

        public void setAuthenticated(boolean authenticated) {
            this.authenticated = authenticated;
        }
    }

    /**
     * Joda DateTime as epoch milliseconds, the form the server sends and reads.
     */
    private static final class DateTimeMillisAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // Writes only the instant, as a JSON number; the time zone is not written.
            return new JsonPrimitive(src.getMillis());
        }

        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // new DateTime(long) uses the default time zone. Example: 0 becomes the epoch instant
            // in that zone.
            return new DateTime(json.getAsLong());
        }
    }
}
