// Stand-in for AdMob's ResponseInfo: which mediation adapter served a loaded ad.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String adapter;

    public ResponseInfo(String adapter) {
        this.adapter = adapter;
    }

    public String getMediationAdapterClassName() {
        return adapter;
    }
}
