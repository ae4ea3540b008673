/*
 * Size helpers for AdColonyBannerSize that read the display metrics from system Resources on each
 * call.
 */
package com.yandex.mobile.ads.mediation.banner.size

import android.content.res.Resources
import kotlin.math.roundToInt

internal class AdColonyBannerSizeUtils {

    fun findLargestSupportedSize(
        requested: AdColonyBannerSize,
        supported: Collection<AdColonyBannerSize>,
    ): AdColonyBannerSize? {
        // Keeps the sizes that fit inside the request and returns the largest area, or null when
        // none fit.
        return supported
            .asSequence()
            .filter { it.isFitIn(requested.width, requested.height) }
            .maxByOrNull { it.area }
    }

    fun isBannerFitInScreenBounds(requested: AdColonyBannerSize): Boolean {
        val displayMetrics = Resources.getSystem()
            .displayMetrics

        // Screen pixels are divided by density and rounded, so 1080 px at density 2.75 gives 393.
        return requested.isFitIn(
            outerWidth = (displayMetrics.widthPixels / displayMetrics.density).roundToInt(),
            outerHeight = (displayMetrics.heightPixels / displayMetrics.density).roundToInt(),
        )
    }
}
