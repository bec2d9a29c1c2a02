/*
 * Holds the IAPKey and analyticsId strings as public fields.
 */
package io.pelradex.sdk.models.config;

public class GoogleServices {
    public String IAPKey;
    public String analyticsId;
}
