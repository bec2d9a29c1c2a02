/*
 * Holds the Adjust app token as its single public field.
 */
package io.pelradex.sdk.models.config;

public class Adjust {
    public String appToken;
}
