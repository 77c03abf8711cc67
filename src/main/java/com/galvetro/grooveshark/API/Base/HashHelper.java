/*
 * Hashes text with SHA-1 and renders the 20-byte digest as hex.
 */
package com.galvetro.grooveshark.API.Base;

import java.security.MessageDigest;

public class HashHelper {
    /**
     * SHA-1 of the UTF-8 bytes, as 40 lowercase hex characters.
     */
    public static String GetSHA1Hash(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
