/*
 * Hashes the text's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, so the same
 * input always gives the same output.
 */
package com.dalravik.converter.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** One-way, repeatable encoding of passwords before they are sent or stored (MD5, hex). */
public class CryptoUtil {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff stops negative bytes from being sign-extended, and %02x keeps the
                // leading zero, so 0x0a prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
