/*
 * generateToken hashes the input with SHA-512 and lays out an 80-byte record: four seed bytes and
 * four pivot bytes folded from the hash, the 64 hash bytes, then 8 bytes built from one bit of
 * each hash byte. It returns the record as 160 hex characters. getOrCreateToken stores the first
 * input and its token under "t0" and "t1" and returns the stored token afterwards. tokenFor is
 * generateToken without storage.
 */
package com.syvinix.civitas.utils;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import java.security.MessageDigest;

/**
 * Derives a token from the SHA-512 hash of its input and keeps it in the activity's preferences
 */
public class TokenGenerator {
    private static String tokenValueKey = "t1";
    private static String inputKey = "t0";

    private static String readPreference(String key, AppCompatActivity activity) {
        if(activity == null) return null;
        // getPreferences is scoped to this activity, so a token saved from one activity isn't read
        // from another.
        SharedPreferences preferences = activity.getPreferences(AppCompatActivity.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    private static void writePreference(String key, String value, AppCompatActivity activity) {
        if(activity == null) return;
        SharedPreferences preferences = activity.getPreferences(AppCompatActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    private static MessageDigest newSha512Digest() {
        try {
            return MessageDigest.getInstance("SHA-512");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] sha512Bytes(String input) {
        MessageDigest md = newSha512Digest();
        md.update(input.getBytes());
        return md.digest();
    }

    /**
     * XORs every stride-th byte from start. Negative bytes sign-extend into the int, and & 0xFF
     * keeps only the low byte. E.g. start 0 with stride 4 over 64 bytes folds indices 0, 4, ...,
     * 60.
     */
    private static int xorFold(byte[] hash, int start, int stride) {
        int v = 0;
        for (int i = start; i < hash.length; i += stride) {
            v ^= hash[i];
        }
        return v & 0xFF;
    }

    /**
     * A SHA-512 hash has 64 bytes, a multiple of 4, so generateToken never reaches the zero
     * return. Byte lane k ends up in bits 8k..8k+7.
     */
    private static int computeSeed(byte[] hash) {
        if (hash.length % 4 != 0) {
            return 0;
        }
        int b0 = xorFold(hash, 0, 4);
        int b1 = xorFold(hash, 1, 4);
        int b2 = xorFold(hash, 2, 4);
        int b3 = xorFold(hash, 3, 4);

        return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
    }

    /**
     * Reads bit cursor of each stride-th byte, with the first byte ending in the highest position,
     * then steps cursor by direction modulo 8. With -1, cursor 0 wraps to 7 because -1 & 7 is 7.
     * Sixty-four bytes at stride 1 fill the long exactly.
     */
    private static long extractBits(byte[] hash, int start, int stride, int offset, int direction) {
        int total = Math.min(hash.length, 64);
        int cursor = offset % 8;
        long bits = 0L;
        for (int i = start; i < total; i += stride) {
            int bit = (hash[i] >> cursor) & 1;
            bits = (bits << 1) | bit;
            cursor = (cursor + direction) & 7;
        }
        return bits;
    }

    private static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) keeps a zero-padded pair,
            // e.g. 0x0A gives "10a", then "0a".
            sb.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    public static String generateToken(String input) {
        byte[] hash = sha512Bytes(input);
        int seed = computeSeed(hash) ^ 0xA5A55A5A;
        int pivotA = xorFold(hash, 4, 5) ^ 0x99;
        int pivotB = xorFold(hash, 3, 3) ^ 0x66;
        int pivotC = xorFold(hash, 2, 7) ^ 0x55;
        int pivotD = xorFold(hash, 1, 11) ^ 0x33;

        // The shift is 0 to 15 and three bits are kept, giving a starting bit of 0 to 7.
        int rotationSeed = (seed >> (pivotB & 0xF)) & 0x7;
        // Bit number (pivotD mod 32) of seed picks the cursor direction.
        int rotationDir = (((1 << (pivotD & 0x1F)) & seed) != 0) ? 1 : -1;
        long bitPattern = extractBits(hash, 0, 1, rotationSeed, rotationDir);

        byte[] token = new byte[80];
        // The seed goes in lowest byte first at token[0..3]; the hash fills token[8..71] and
        // bitPattern fills token[72..79], also lowest byte first.
        for (int i = 0; i < 4; i++) {
            token[i] = (byte) ((seed >> (i * 8)) & 0xFF);
        }
        token[4] = (byte) pivotA;
        token[5] = (byte) pivotB;
        token[6] = (byte) pivotC;
        token[7] = (byte) pivotD;

        for (int i = 0; i < hash.length; i++) {
            token[i + 8] = hash[i];
        }
        for (int i = 0; i < 8; i++) {
            token[i + 72] = (byte) ((bitPattern >> (i * 8)) & 0xFF);
        }

        return toHex(token);
    }

    /**
     * input must be non-null. A null activity makes reads return null and writes do nothing, so a
     * fresh token is returned without being stored. When a different input is already stored, both
     * stored values stay and the old token is returned.
     */
    public static String getOrCreateToken(String input, AppCompatActivity activity) {
        String previousInput = readPreference(inputKey, activity);

        if(input.equals(previousInput)) {
            return readPreference(tokenValueKey, activity);
        } else {
            // An empty stored input counts as none, so it is replaced.
            if(previousInput == null || previousInput.equals("")) {
                writePreference(inputKey, input, activity);
                String freshToken = generateToken(input);
                writePreference(tokenValueKey, freshToken, activity);
                return freshToken;
            } else {
                String lastToken=readPreference(tokenValueKey, activity);
                IllegalArgumentException newTokenAlreadyExists=new IllegalArgumentException("Token NOT re-generaded. New:["+input+"] Old:["+previousInput+"] TokenKeeped:["+lastToken+"]");
                return lastToken;
            }
        }
    }

    public static String tokenFor (String input) {
        return generateToken(input);
    }
}
