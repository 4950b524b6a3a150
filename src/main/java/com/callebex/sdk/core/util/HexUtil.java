/*
 * Converts between bytes and hex text. bytesToHex writes two upper-case digits per byte, and
 * hexToBytes reads digit pairs back in either case, so a round trip returns the same bytes.
 */
package com.callebex.sdk.core.util;

/**
 * Hex text of bytes and back.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The shift sign-extends a negative byte, and the 0x0F mask drops those extra bits;
            // for example, byte -1 gives index 15 for both halves, which is "FF".
            hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /** Upper or lower case; an odd or non-hex text throws IllegalArgumentException. */
    public static byte[] hexToBytes(String hex) {
        // An empty text passes this check and gives an empty array.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit returns -1 for a character that is not a digit in base 16, which the
            // check below rejects.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
