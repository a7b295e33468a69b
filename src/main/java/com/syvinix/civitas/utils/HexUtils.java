/*
 * Constant-free enum used as a static holder; toHex maps null to null and an empty array to an
 * empty string.
 */
package com.syvinix.civitas.utils;

public enum HexUtils {
    ;

    private static final HexEncoder encoder = new HexEncoder();

    public static String toHex(byte... bytes) {
        return bytes == null ? null : (bytes.length == 0 ? "" : StringBytes.newString(encoder.encode(bytes)));
    }
}
