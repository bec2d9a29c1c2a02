/*
 * Empty holder that AdMobObject refers to; it has no fields or behaviour.
 */
package io.pelradex.sdk.models.ads.admob;

public class AdMobMediationNetworks {
}
