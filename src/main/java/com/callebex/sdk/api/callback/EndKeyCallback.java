package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the endKey call: the answer's key, or the failure.
 */
public abstract class EndKeyCallback<T> extends KeyCallback<T> {
}
