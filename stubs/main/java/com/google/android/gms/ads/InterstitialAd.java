// Stand-in for the ad network's InterstitialAd: ads are not rebuilt here. No ad ever loads, so
// isLoaded() is always false and the app never reaches show().
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        // No ad network here: nothing loads and no callback fires.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        throw new IllegalStateException("No ad is loaded");
    }
}
