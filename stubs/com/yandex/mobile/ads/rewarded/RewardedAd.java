// Stand-in for the Yandex Mobile Ads SDK's RewardedAd: shown once, watched to its end (reward, then dismissal).
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdError;

public class RewardedAd {
    private RewardedAdEventListener listener;
    private boolean shown;

    RewardedAd() {
    }

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    /** The player watches the ad through: shown, impression, reward, dismissed, on the main looper. */
    public void show(Activity activity) {
        if (shown) {
            if (listener != null) listener.onAdFailedToShow(new AdError());
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdShown();
            if (listener != null) listener.onAdImpression(null);
            if (listener != null) listener.onRewarded(new Reward());
            if (listener != null) listener.onAdDismissed();
        });
    }
}
