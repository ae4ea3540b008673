// Stand-in for the Yandex Mobile Ads SDK's InterstitialAd: shown once, watched to its end, then dismissed.
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

public class InterstitialAd {
    private InterstitialAdEventListener listener;
    private boolean shown;

    InterstitialAd() {
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    /** The player watches the ad through: shown, impression, dismissed, on the main looper. */
    public void show(Activity activity) {
        if (shown) {
            if (listener != null) listener.onAdFailedToShow(new AdError());
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdShown();
            if (listener != null) listener.onAdImpression(null);
            if (listener != null) listener.onAdDismissed();
        });
    }
}
