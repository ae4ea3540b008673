// Stand-in for the Yandex Mobile Ads SDK's ImpressionData (none here: impressions report null).
package com.yandex.mobile.ads.common;

public class ImpressionData {
}
