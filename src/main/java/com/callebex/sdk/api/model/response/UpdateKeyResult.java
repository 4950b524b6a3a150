package com.callebex.sdk.api.model.response;

/**
 * Result holding the updated key.
 */
public class UpdateKeyResult extends KeyResult {
}
