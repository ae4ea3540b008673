/*
 * Size helpers for ChartboostBannerSize that read the display metrics from system Resources on
 * each call.
 */
package com.yandex.mobile.ads.mediation.banner.size

import android.content.res.Resources
import kotlin.math.roundToInt

internal class ChartboostBannerSizeUtils {

    fun findLargestSupportedSize(
        requested: ChartboostBannerSize,
        supported: Collection<ChartboostBannerSize>,
    ): ChartboostBannerSize? {
        // Returns the supported size with the largest area that fits inside the request, or null
        // when none fits.
        return supported
            .asSequence()
            .filter { it.isFitIn(requested.width, requested.height) }
            .maxByOrNull { it.area }
    }

    fun isBannerFitInScreenBounds(requested: ChartboostBannerSize): Boolean {
        val displayMetrics = Resources.getSystem()
            .displayMetrics

        // Screen pixels are divided by density and rounded, so 1440 px at density 3.5 gives 411.
        return requested.isFitIn(
            outerWidth = (displayMetrics.widthPixels / displayMetrics.density).roundToInt(),
            outerHeight = (displayMetrics.heightPixels / displayMetrics.density).roundToInt(),
        )
    }
}
