// Stand-in for Ad Manager's PublisherInterstitialAd: the InterstitialAd stand-in, loaded with a
// PublisherAdRequest.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class PublisherInterstitialAd extends InterstitialAd {
    public PublisherInterstitialAd(Context context) {
        super(context);
    }

    public void loadAd(PublisherAdRequest request) {
        // The request is ignored here; Ad Manager sends its targeting with the load.
        load();
    }
}
