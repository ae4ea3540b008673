/*
 * Size helpers for AppNextBannerSize that read the display metrics from system Resources on each
 * call.
 */
package com.yandex.mobile.ads.mediation.banner.size

import android.content.res.Resources
import kotlin.math.roundToInt

internal class AppNextBannerSizeUtils {

    fun findLargestSupportedSize(
        requested: AppNextBannerSize,
        supported: Collection<AppNextBannerSize>,
    ): AppNextBannerSize? {
        // Filters to the sizes no larger than the request and takes the largest area; an empty
        // result gives null.
        return supported
            .asSequence()
            .filter { it.isFitIn(requested.width, requested.height) }
            .maxByOrNull { it.area }
    }

    fun isBannerFitInScreenBounds(requested: AppNextBannerSize): Boolean {
        val displayMetrics = Resources.getSystem()
            .displayMetrics

        // Bounds are pixels over density, rounded: 720 px at density 2.0 gives 360.
        return requested.isFitIn(
            outerWidth = (displayMetrics.widthPixels / displayMetrics.density).roundToInt(),
            outerHeight = (displayMetrics.heightPixels / displayMetrics.density).roundToInt(),
        )
    }
}
