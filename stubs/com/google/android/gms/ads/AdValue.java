// Stand-in for AdMob's AdValue: the revenue of a paid event. The stand-in ads earn nothing, so
// none is ever reported.
package com.google.android.gms.ads;

public final class AdValue {
    private int precisionType;
    private String currencyCode;
    private long valueMicros;

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
