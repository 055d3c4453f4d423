/*
 * Returns the SHA-256 digest of a string's UTF-8 bytes as 64 lowercase hex characters.
 */
package com.amap.api.col.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digest of a payload.
 */
final class HashUtil {

    private HashUtil() {
    }

    static String hash(String payload) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x pads each byte to two digits and prints a negative byte as its unsigned value,
            // so 10 gives 0a and -1 gives ff.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
