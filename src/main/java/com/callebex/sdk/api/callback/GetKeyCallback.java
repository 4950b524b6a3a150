package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the getKey call: the answer's key, or the failure.
 */
public abstract class GetKeyCallback<T> extends KeyCallback<T> {
}
