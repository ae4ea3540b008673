/*
 * A width and height with value equality, so sizes compare by dimensions and work as map keys.
 */
package com.yandex.mobile.ads.mediation.banner.size

internal class AdColonyBannerSize(
    val width: Int,
    val height: Int,
) {

    val area = width * height

    override fun equals(other: Any?) =
        other is AdColonyBannerSize &&
                width == other.width &&
                height == other.height

    override fun toString() =
        "BannerSize(width = $width, height = $height)"

    override fun hashCode() =
        31 * width + height

    /**
     * Inclusive on both axes: 320x50 fits in 320x50 but not in 319x50.
     */
    fun isFitIn(outerWidth: Int, outerHeight: Int) =
        width <= outerWidth &&
                height <= outerHeight
}
