// Stand-in for AdMob's AdRequest: carries nothing, since the stand-in ads are not targeted.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
