// Stand-in for AdMob's InterstitialAd: loads answer on the main looper (failing with
// MobileAds.failLoadsWithErrorCode when set); show() runs opened then closed, as a viewer who
// closes the ad at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;
    private ResponseInfo responseInfo;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Kept for the caller; the stand-in ads earn nothing, so it is never called. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * There is no ad unit ID check here; AdMob throws IllegalStateException if loadAd runs before
     * setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        load();
    }

    protected void load() {
        Log.i("AdMob", "interstitial loadAd " + adUnitId);
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            int error = MobileAds.failLoadsWithErrorCode;
            if (error < 0) {
                loaded = true;
                responseInfo = new ResponseInfo(MobileAds.mediationAdapterClassName);
            }
            AdListener l = adListener;
            if (l == null) return;
            if (error >= 0) l.onAdFailedToLoad(error);
            else l.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("AdMob", "interstitial show before load");
            return;
        }
        loaded = false;
        Log.i("AdMob", "interstitial show " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            l.onAdOpened();
            l.onAdClosed();
        });
    }
}
