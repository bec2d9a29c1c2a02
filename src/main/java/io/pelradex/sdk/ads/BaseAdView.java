/*
 * Abstract contract for an ad view, declaring initialise with a BaseAdManagerImplementation, start
 * with an ad unit id, string extras and AdMobMediationNetworks info, plus request, show and hide.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;

import java.util.Map;

public abstract class BaseAdView {

    public abstract void initialise(Context context, BaseAdManagerImplementation adManagerImplementation);

    public abstract void start(Context context, String adUnitId, Map<String, String> extras, AdMobMediationNetworks adInfo);

    public abstract void request(Context context, String adType, String placement);

    public abstract void show(Context context);

    public abstract void hide(Context context);
}
