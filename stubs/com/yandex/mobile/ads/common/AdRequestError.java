// Stand-in for the Yandex Mobile Ads SDK's AdRequestError (a failed load; the in-process loader never fails).
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
