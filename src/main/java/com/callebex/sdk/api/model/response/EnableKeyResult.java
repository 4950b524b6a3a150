package com.callebex.sdk.api.model.response;

/**
 * Result holding the enabled key.
 */
public class EnableKeyResult extends KeyResult {
}
