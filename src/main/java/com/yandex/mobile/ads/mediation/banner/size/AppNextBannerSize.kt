/*
 * A width and height with value equality, so sizes compare by dimensions and work as map keys.
 */
package com.yandex.mobile.ads.mediation.banner.size

internal class AppNextBannerSize(
    val width: Int,
    val height: Int,
) {

    val area = width * height

    override fun equals(other: Any?) =
        other is AppNextBannerSize &&
                width == other.width &&
                height == other.height

    override fun toString() =
        "BannerSize(width = $width, height = $height)"

    override fun hashCode() =
        31 * width + height

    /**
     * Both bounds are inclusive, so equal dimensions count as fitting.
     */
    fun isFitIn(outerWidth: Int, outerHeight: Int) =
        width <= outerWidth &&
                height <= outerHeight
}
