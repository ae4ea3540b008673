/*
 * A width and height with value equality, so sizes compare by dimensions and work as map keys.
 */
package com.yandex.mobile.ads.mediation.banner.size

internal class ChartboostBannerSize(
    val width: Int,
    val height: Int,
) {

    val area = width * height

    override fun equals(other: Any?) =
        other is ChartboostBannerSize &&
                width == other.width &&
                height == other.height

    override fun toString() =
        "BannerSize(width = $width, height = $height)"

    /**
     * Equal sizes give equal hashes, as the map lookup requires: 320x50 hashes to 9970.
     */
    override fun hashCode() =
        31 * width + height

    fun isFitIn(outerWidth: Int, outerHeight: Int) =
        width <= outerWidth &&
                height <= outerHeight
}
