/*
 * Stateless hashing helper whose single method, toMd5, gives the hex MD5 digest of a text.
 */
package com.callebex.sdk.core.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helpers.
 */
public final class HashingTool {

    private HashingTool() {
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes of the text, as 32 lower-case hex characters.
     */
    public static String toMd5(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The 0xff mask keeps a negative byte from being formatted sign-extended, and %02x
                // pads to two digits; for example, byte 0x0A gives "0a" and byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // The Java platform requires MD5 to be available, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
