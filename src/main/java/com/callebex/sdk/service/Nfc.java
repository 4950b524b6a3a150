package com.callebex.sdk.service;

/**
 * NFC access of the SDK; it offers nothing yet.
 */
public interface Nfc {
}
