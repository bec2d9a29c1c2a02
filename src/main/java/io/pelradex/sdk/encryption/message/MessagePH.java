/*
 * Computes salted SHA-512 hashes as Base64 text: generate joins three parts with one suffix, while
 * verify hashes one part with another suffix and compares.
 */
package io.pelradex.sdk.encryption.message;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessagePH {

    private static final String generateKey = "GENERATE_SALT_PLACEHOLDER";
    private static final String verifyKey   = "VERIFY_SALT_PLACEHOLDER";

    public static String generate(String param1, String param2, String param3) {
        // Parts are joined without separators, so ("ab","c","") and ("a","bc","") hash
        // identically.
        return generateHash(param1+param2+param3+generateKey);
    }

    public static boolean verify(String param, String hash) {
        return generateHash(param+ verifyKey).equals(hash);
    }

    private static String generateHash(String messagePacket) {
        // If SHA-512 is unavailable, the empty string is returned.
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            final byte[] resultByte = messageDigest.digest(messagePacket.getBytes());
            // 3 = Base64.NO_PADDING | Base64.NO_WRAP
            return Base64.encodeToString(resultByte,3);
        }catch (NoSuchAlgorithmException ignored) {return "";}
    }
}
