// Stand-in for the Yandex Mobile Ads SDK's RewardedAd: shown once; close() grants the reward, then dismisses.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

import com.yandex.mobile.ads.common.AdError;

public class RewardedAd {
    private RewardedAdEventListener listener;
    private boolean shown;
    private boolean closed;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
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

    /** The player watches the ad to its end and closes it (called by a test or run script). */
    public void close() {
        if (!shown || closed) return;
        closed = true;
        RewardedAdEventListener l = listener;
        if (l != null) {
            l.onRewarded(new Reward());
            l.onAdDismissed();
        }
    }
}
