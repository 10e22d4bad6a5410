/*
 * Turns any string into a 32-character lowercase hex name from the MD5 digest of its UTF-8 bytes,
 * so equal strings always give equal names.
 */
package com.WeltaRix.jewelsLinkLink;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The MD5 digest of the string's UTF-8 bytes as 32 lowercase hex digits. jewels names the
     * save files with it, so the same input must always give the same name.
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps bytes above 127 positive, so byte -1 prints as ff rather
                // than ffffffff, and byte 10 prints as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
