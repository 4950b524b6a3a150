package com.callebex.sdk.api.callback;

/**
 * Retrofit callback of the generateToken call: the answer's key, or the failure.
 */
public abstract class GenerateTokenCallback<T> extends KeyCallback<T> {
}
