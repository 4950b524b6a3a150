package com.callebex.sdk.api.model.response;

/**
 * Result holding the key with its new tokens.
 */
public class TokenResult extends KeyResult {
}
