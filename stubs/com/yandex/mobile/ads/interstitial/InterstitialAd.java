// Stand-in for the Yandex Mobile Ads SDK's InterstitialAd: shown once, dismissed when close() is called.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdError;

public class InterstitialAd {
    private InterstitialAdEventListener listener;
    private boolean shown;
    private boolean closed;

    InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (shown) {
            if (listener != null) listener.onAdFailedToShow(new AdError("The ad has already been shown"));
            return;
        }
        shown = true;
        if (listener != null) {
            listener.onAdShown();
            listener.onAdImpression(null);
        }
    }

    /** The player closes the ad on screen (called by a test or run script). */
    public void close() {
        if (!shown || closed) return;
        closed = true;
        if (listener != null) listener.onAdDismissed();
    }
}
