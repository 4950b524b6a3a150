package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the enableKey call: the answer's key, or the failure.
 */
public abstract class EnableKeyCallback<T> extends KeyCallback<T> {
}
