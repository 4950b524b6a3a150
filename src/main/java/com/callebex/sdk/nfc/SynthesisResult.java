package com.callebex.sdk.nfc;

/**
 * Server answer to a synthesis upload. Nothing in it is read: its arrival is the success.
 */
public class SynthesisResult {
}
