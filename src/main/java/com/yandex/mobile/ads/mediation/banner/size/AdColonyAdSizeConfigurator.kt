/*
 * Picks a banner width and height from parsed mediation data and returns them as an
 * AdColonyAdSize, or null. calculateAdSize reads all four values and prefers the server pair.
 * configureAdSize then rejects a pair that is missing a half, or one larger than the screen as
 * measured by AdColonyBannerSizeUtils.
 */
package com.yandex.mobile.ads.mediation.banner.size

import com.adcolony.sdk.AdColonyAdSize
import com.yandex.mobile.ads.mediation.base.AdColonyMediationDataParser

internal class AdColonyAdSizeConfigurator(
    private val bannerSizeUtils: AdColonyBannerSizeUtils = AdColonyBannerSizeUtils(),
) {

    fun calculateAdSize(mediationDataParser: AdColonyMediationDataParser): AdColonyAdSize? {
        val serverAdWidth = mediationDataParser.parseServerAdWidth()
        val serverAdHeight = mediationDataParser.parseServerAdHeight()
        val localAdWidth = mediationDataParser.parseLocalAdWidth()
        val localAdHeight = mediationDataParser.parseLocalAdHeight()

        // The server pair wins only when both values are present, so server width 320 with a null
        // server height falls back to the local pair.
        return if (shouldUseServerAdSize(serverAdWidth, serverAdHeight)) {
            configureAdSize(serverAdWidth, serverAdHeight)
        } else {
            configureAdSize(localAdWidth, localAdHeight)
        }
    }

    private fun shouldUseServerAdSize(serverAdWidth: Int?, serverAdHeight: Int?): Boolean {
        return serverAdWidth != null && serverAdHeight != null
    }

    private fun configureAdSize(adWidth: Int?, adHeight: Int?): AdColonyAdSize? {
        if (adWidth == null || adHeight == null) {
            return null
        }

        val requestedBannerSize = AdColonyBannerSize(width = adWidth, height = adHeight)
        if (!bannerSizeUtils.isBannerFitInScreenBounds(requestedBannerSize)) {
            return null
        }

        // Past both checks the requested size is passed through unchanged; it is not snapped to a
        // preset.
        return AdColonyAdSize(adWidth, adHeight)
    }
}
