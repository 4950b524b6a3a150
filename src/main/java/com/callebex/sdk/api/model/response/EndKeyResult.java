package com.callebex.sdk.api.model.response;

/**
 * Result holding the ended key.
 */
public class EndKeyResult extends KeyResult {
}
