// Stand-in for the Yandex Mobile Ads SDK's Reward: what a watched rewarded ad grants.
package com.yandex.mobile.ads.rewarded;

public class Reward {
}
