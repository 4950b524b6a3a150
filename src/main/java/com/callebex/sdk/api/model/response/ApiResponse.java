/*
 * Generic envelope that successful bodies are decoded into. BaseCallback takes result out of it
 * and passes that to the subclass's deliver.
 */
package com.callebex.sdk.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a successful server answer: the payload sits under "result". Errors come with a
 * non-2xx status and an AuthResponse-shaped body instead.
 */
public class ApiResponse<T> {
    @Expose
    @SerializedName("result")
    private T result;

    /**
     * Null when the answer has no "result".
     */
    public final T getResult() {
        return result;
    }
}
