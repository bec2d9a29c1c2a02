// Stand-in for AdMob's AdValue: the revenue of a paid event. The stand-in ads earn nothing, so
// none is ever reported.
package com.google.android.gms.ads;

public final class AdValue {
    public int getPrecisionType() {
        return 0;
    }

    public String getCurrencyCode() {
        return null;
    }

    public long getValueMicros() {
        return 0;
    }
}
