package com.syvinix.civitas.utils;

import java.nio.charset.Charset;

/**
 * Converts between strings and their UTF-8 bytes, for the hex encoder.
 */
class StringBytes {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    static byte[] getBytes(String string) {
        return string.getBytes(UTF_8);
    }

    static String newString(byte[] bytes) {
        return new String(bytes, UTF_8);
    }
}
