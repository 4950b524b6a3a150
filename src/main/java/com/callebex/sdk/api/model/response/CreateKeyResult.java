package com.callebex.sdk.api.model.response;

/**
 * Result holding the created key.
 */
public class CreateKeyResult extends KeyResult {
}
