/*
 * Plain stand-in for the ads SDK (an ad service is not rebuilt here): it never has an ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: loadAd finds no ad, so nothing shows. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Does nothing; the SDK's loadAd fetches a banner.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}
