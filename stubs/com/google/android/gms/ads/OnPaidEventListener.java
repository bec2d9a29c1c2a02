// Stand-in for AdMob's OnPaidEventListener: told of an ad's revenue.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
