/*
 * Plain stand-in for the ads SDK (an ad service is not rebuilt here): it never has an ad.
 */
package com.facebook.ads;

import android.content.Context;

/** loadAd reports an error to the listener, and the ad is never loaded. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            // Reports the error at once, inside loadAd; the SDK reports asynchronously.
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
