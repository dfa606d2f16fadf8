/*
 * Gives the MD5 digest of UTF-8 text and the lowercase hex of any bytes; hex of an MD5 digest is
 * 32 characters.
 */
package com.valravia.hubble.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    public static byte[] getMD5Bytes(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking keeps negative bytes to two digits: -1 prints ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
