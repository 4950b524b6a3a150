package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the updateKey call: the answer's key, or the failure.
 */
public abstract class UpdateKeyCallback<T> extends KeyCallback<T> {
}
