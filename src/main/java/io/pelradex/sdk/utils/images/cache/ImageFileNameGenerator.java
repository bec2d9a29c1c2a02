package io.pelradex.sdk.utils.images.cache;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names a cached image file after the MD5 hash of its url.
 */
public class ImageFileNameGenerator {

    public String generate(String url) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
            return new BigInteger(1, hash).toString(36);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
