// Stand-in for the Appnext interstitial SDK (an ad service, not rebuilt): it has no ads to serve,
// so nothing is ever loaded; an ad it is asked to show is only logged.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

public class Interstitial {
    private final String placementId;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void showAd() {
        Log.i("Appnext", "interstitial " + placementId);
    }
}
