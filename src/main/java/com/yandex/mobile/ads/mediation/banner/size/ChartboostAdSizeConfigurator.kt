/*
 * Resolves the parsed mediation width and height to a Chartboost Banner.BannerSize, or null.
 * calculateAdSize chooses the server pair when it is complete and the local pair otherwise.
 * configureAdSize drops an incomplete pair or one exceeding the screen, then keeps the supported
 * constant with the largest area that still fits within the requested width and height.
 */
package com.yandex.mobile.ads.mediation.banner.size

import com.chartboost.sdk.ads.Banner
import com.yandex.mobile.ads.mediation.base.ChartboostMediationDataParser

internal class ChartboostAdSizeConfigurator(
    private val bannerSizeUtils: ChartboostBannerSizeUtils = ChartboostBannerSizeUtils(),
) {

    fun calculateAdSize(mediationDataParser: ChartboostMediationDataParser): Banner.BannerSize? {
        val serverAdWidth = mediationDataParser.parseServerAdWidth()
        val serverAdHeight = mediationDataParser.parseServerAdHeight()
        val localAdWidth = mediationDataParser.parseLocalAdWidth()
        val localAdHeight = mediationDataParser.parseLocalAdHeight()

        // A partly set server pair is ignored as a whole, and the local pair is used instead.
        return if (shouldUseServerAdSize(serverAdWidth, serverAdHeight)) {
            configureAdSize(serverAdWidth, serverAdHeight)
        } else {
            configureAdSize(localAdWidth, localAdHeight)
        }
    }

    private fun shouldUseServerAdSize(serverAdWidth: Int?, serverAdHeight: Int?): Boolean {
        return serverAdWidth != null && serverAdHeight != null
    }

    private fun configureAdSize(adWidth: Int?, adHeight: Int?): Banner.BannerSize? {
        if (adWidth == null || adHeight == null) {
            return null
        }

        val requestedBannerSize = ChartboostBannerSize(width = adWidth, height = adHeight)
        // An oversized request yields null, not a smaller constant.
        if (!bannerSizeUtils.isBannerFitInScreenBounds(requestedBannerSize)) {
            return null
        }

        // If two constants have equal areas, the earlier one in this list wins, because
        // maxByOrNull keeps the first maximum and the map keys keep insertion order.
        val supportedChartboostBanners = listOf(
            Banner.BannerSize.LEADERBOARD,
            Banner.BannerSize.MEDIUM,
            Banner.BannerSize.STANDARD,
        )
        // Keys rebuilt from each constant's width and height let the chosen ChartboostBannerSize
        // be mapped back to its constant.
        val chartboostBannersBySize = supportedChartboostBanners.associateBy {
            ChartboostBannerSize(width = it.width, height = it.height)
        }

        // Returns null when no constant fits inside the requested box.
        return bannerSizeUtils.findLargestSupportedSize(
            requested = requestedBannerSize,
            supported = chartboostBannersBySize.keys,
        )?.let { supportedBannerSize ->
            chartboostBannersBySize[supportedBannerSize]
        }
    }
}
