package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the createKey call: the answer's key, or the failure.
 */
public abstract class CreateKeyCallback<T> extends KeyCallback<T> {
}
