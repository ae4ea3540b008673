/*
 * Maps the parsed mediation width and height onto one of three AppNext BannerSize constants, or
 * null. calculateAdSize prefers the server pair over the local pair. configureAdSize rejects a
 * pair that is missing a half or larger than the screen, then asks AppNextBannerSizeUtils for the
 * largest supported size inside the requested box. The result can therefore be smaller than
 * requested, but never wider or taller.
 */
package com.yandex.mobile.ads.mediation.banner.size

import com.appnext.banners.BannerSize
import com.yandex.mobile.ads.mediation.base.AppNextMediationDataParser

internal class AppNextAdSizeConfigurator(
    private val bannerSizeUtils: AppNextBannerSizeUtils = AppNextBannerSizeUtils(),
) {

    fun calculateAdSize(mediationDataParser: AppNextMediationDataParser): BannerSize? {
        val serverAdWidth = mediationDataParser.parseServerAdWidth()
        val serverAdHeight = mediationDataParser.parseServerAdHeight()
        val localAdWidth = mediationDataParser.parseLocalAdWidth()
        val localAdHeight = mediationDataParser.parseLocalAdHeight()

        // Both server values must be non-null; otherwise the local pair is used, even when one
        // server value is set.
        return if (shouldUseServerAdSize(serverAdWidth, serverAdHeight)) {
            configureAdSize(serverAdWidth, serverAdHeight)
        } else {
            configureAdSize(localAdWidth, localAdHeight)
        }
    }

    private fun shouldUseServerAdSize(serverAdWidth: Int?, serverAdHeight: Int?): Boolean {
        return serverAdWidth != null && serverAdHeight != null
    }

    private fun configureAdSize(adWidth: Int?, adHeight: Int?): BannerSize? {
        if (adWidth == null || adHeight == null) {
            return null
        }

        val requestedBannerSize = AppNextBannerSize(width = adWidth, height = adHeight)
        if (!bannerSizeUtils.isBannerFitInScreenBounds(requestedBannerSize)) {
            return null
        }

        // Only these three constants can ever be returned.
        val supportedAppNextBanners = listOf(
            BannerSize.BANNER,
            BannerSize.MEDIUM_RECTANGLE,
            BannerSize.LARGE_BANNER,
        )
        // Equal AppNextBannerSize keys let the chosen size be turned back into its library
        // constant; the keys keep list order.
        val appNextBannersBySize = supportedAppNextBanners.associateBy {
            AppNextBannerSize(width = it.width, height = it.height)
        }

        // Null here means no listed constant fits inside the request, for example a request
        // narrower than every constant.
        return bannerSizeUtils.findLargestSupportedSize(
            requested = requestedBannerSize,
            supported = appNextBannersBySize.keys,
        )?.let { supportedBannerSize ->
            appNextBannersBySize[supportedBannerSize]
        }
    }
}
