// Stand-in for the ad SDK's full-screen ad (not served by any registry).
// No ad ever loads here, so isLoaded() is false and callers take their no-ad branch.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public Context context;
    public String adUnitId;
    public AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // Nothing is loaded, so there is nothing to show.
    public void show() {
    }
}
