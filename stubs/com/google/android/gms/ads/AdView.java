// Stand-in for AdMob's banner AdView: a plain FrameLayout of the ad size that turns grey when its
// placeholder ad loads. Loads answer on the main looper, failing with
// MobileAds.failLoadsWithErrorCode when set.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Can be called again here, whereas AdMob's AdView throws IllegalStateException once the size
     * is set.
     */
    public void setAdSize(AdSize size) {
        float dp = getResources().getDisplayMetrics().density;
        setMinimumWidth(size.width < 0 ? getResources().getDisplayMetrics().widthPixels : Math.round(size.width * dp));
        setMinimumHeight(Math.round(size.height * dp));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Kept for the caller; the stand-in ads earn nothing, so it is never called. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public void loadAd(AdRequest request) {
        load(request);
    }

    protected void load(Object request) {
        Log.i("AdMob", "banner loadAd " + adUnitId + " " + request);
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            int error = MobileAds.failLoadsWithErrorCode;
            if (error >= 0) {
                l.onAdFailedToLoad(error);
            } else {
                setBackgroundColor(0xFFCCCCCC);
                l.onAdLoaded();
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
