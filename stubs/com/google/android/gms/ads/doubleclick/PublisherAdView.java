// Stand-in for Ad Manager's PublisherAdView: the AdView stand-in, sized by the first size given.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... sizes) {
        // Only the first size is used here; Ad Manager can serve any size listed.
        setAdSize(sizes[0]);
    }

    public void loadAd(PublisherAdRequest request) {
        load(request);
    }
}
