/*
 * Turns each input byte into two hex digit bytes, high nibble first; uppercase by default.
 */
package com.syvinix.civitas.utils;

class HexEncoder implements Encoder {

    private final byte[] alphabet;

    HexEncoder() {
        this(true);
    }

    HexEncoder(boolean uppercase) {
        alphabet = StringBytes.getBytes(uppercase ? "0123456789ABCDEF" : "0123456789abcdef");
    }

    public byte[] encode(byte[] data) {
        byte[] buffer = new byte[data.length * 2];
        for (int i = 0, j = 0; i < data.length; i++) {
            // Masking after >>> drops the sign extension: byte 0xA5 widens to 0xFFFFFFA5, shifts
            // to 0x0FFFFFFA, and & 0x0f leaves 10, giving 'A'.
            buffer[j++] = alphabet[(data[i] >>> 4) & 0x0f];
            buffer[j++] = alphabet[(data[i]) & 0x0f];
        }
        return buffer;
    }
}
