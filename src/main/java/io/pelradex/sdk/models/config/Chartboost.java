/*
 * Holds the Chartboost app id and app signature as public fields.
 */
package io.pelradex.sdk.models.config;

public class Chartboost {
    public String appId;
    public String appSignature;
}
