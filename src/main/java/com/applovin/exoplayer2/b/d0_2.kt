/*
 * Packs one deferred call into a Runnable: the constructor stores three untyped arguments and an
 * integer selector, and run() casts the arguments to the types the selected target expects and
 * passes them on. Most branches call a static helper, one calls a method on the first argument,
 * and the else branch takes every selector the listed cases miss. The choice of call is fixed at
 * construction, and no state is shared between instances. A mismatch between selector and argument
 * types shows up only when run() executes, as a cast exception, never when the object is built.
 */
package com.applovin.exoplayer2.b

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdReviewListener
import com.applovin.sdk.AppLovinPostbackListener
import com.chartboost.sdk.ads.Ad
import com.chartboost.sdk.callbacks.AdCallback
import com.chartboost.sdk.impl.c3_2
import com.chartboost.sdk.impl.h7_2
import com.chartboost.sdk.impl.i7_2
import com.chartboost.sdk.impl.o0_2
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.media.ab
import com.inmobi.media.b6_2
import com.inmobi.media.cb
import com.inmobi.media.f2_2
import com.inmobi.media.h2_2
import com.inmobi.media.m8_2
import com.inmobi.media.u6_2
import com.inmobi.media.u8_2
import com.inmobi.media.yc
import com.inmobi.unifiedId.InMobiUnifiedIdInterface
import com.ironsource.mediationsdk.ads.nativead.AdapterNativeAdData
import com.ironsource.mediationsdk.adunit.adapter.internal.nativead.AdapterNativeAdViewBinder
import com.ironsource.o9_2
import com.my.target.o5_2
import org.json.JSONObject

/**
 * Runnable that performs one deferred call, chosen by [type], with up to three captured arguments.
 */
class d0_2(val first: Any?, val second: Any?, val third: Any?, val type: Int) : Runnable {

    /**
     * Runs synchronously on whatever thread invokes it and returns nothing, so any exception
     * thrown by a cast or by the target propagates to that thread's caller.
     */
    override fun run() {
        // Selector values 0 to 28 each pick one target; the fields are read in the order first,
        // second, third and passed in that same order.
        when (type) {
            // Casts to nullable types let a null field through unchanged, while a non-null value
            // of another type throws ClassCastException before the target is reached.
            0 -> g_2.a_2.h(first as g_2.a_2?, second as com.applovin.exoplayer2.v_2?, third as com.applovin.exoplayer2.c.h_2?)
            1 -> com.applovin.exoplayer2.d.g_2.a_2.a(first as com.applovin.exoplayer2.d.g_2.a_2?, second as com.applovin.exoplayer2.d.g_2?, third as Exception?)
            2 -> com.applovin.exoplayer2.h.q_2.a_2.c(first as com.applovin.exoplayer2.h.q_2.a_2?, second as com.applovin.exoplayer2.h.q_2?, third as com.applovin.exoplayer2.h.m_2?)
            3 -> com.applovin.exoplayer2.m.n_2.a_2.i(first as com.applovin.exoplayer2.m.n_2.a_2?, second as com.applovin.exoplayer2.v_2?, third as com.applovin.exoplayer2.c.h_2?)
            4 -> com.applovin.impl.adview.d_2.b(first as com.applovin.impl.sdk.network.i_2?, second as AppLovinPostbackListener?, third as com.applovin.impl.sdk.n_2?)
            5 -> com.applovin.impl.mediation.d.b.a(first as com.applovin.impl.mediation.d.b?, second as com.applovin.impl.mediation.b.h_2?, third as com.applovin.impl.mediation.b.g_2.a_2?)
            6 -> com.applovin.impl.privacy.a.c_2.f(first as com.applovin.impl.privacy.a.c_2?, second as Activity?, third as com.applovin.impl.privacy.a.c_2.a_2?)
            7 -> com.applovin.impl.privacy.a.i_2.c(first as com.applovin.impl.privacy.a.i_2?, second as com.applovin.impl.privacy.a.e_2?, third as Activity?)
            8 -> com.applovin.impl.sdk.a.b.g(first as com.applovin.impl.sdk.a.b?, second as View?, third as List<*>?)
            9 -> com.applovin.impl.sdk.a.b.a(first as com.applovin.impl.sdk.a.b?, second as String?, third as Runnable?)
            10 -> com.applovin.impl.sdk.b.b.e(first as com.applovin.impl.sdk.b.b?, second as com.applovin.impl.sdk.ad.e_2?, third as Runnable?)
            11 -> com.applovin.impl.sdk.network.f_2.a(first as com.applovin.impl.sdk.network.f_2?, second as com.applovin.impl.sdk.network.h_2?, third as AppLovinPostbackListener?)
            // Types 12 and 13 both call into l_2 and take an ImageView as the third argument, but
            // differ in the first two: type 12 passes n_2 then Bitmap, type 13 passes String then
            // n_2.
            12 -> com.applovin.impl.sdk.utils.l_2.f(first as com.applovin.impl.sdk.n_2?, second as Bitmap?, third as ImageView?)
            13 -> com.applovin.impl.sdk.utils.l_2.c(first as String?, second as com.applovin.impl.sdk.n_2?, third as ImageView?)
            14 -> com.applovin.impl.sdk.utils.m_2.z(first as MaxAdReviewListener?, second as String?, third as MaxAd?)
            15 -> com.chartboost.sdk.impl.b.a(first as AdCallback?, second as Ad?, third as String?)
            16 -> c3_2.a(first as c3_2?, second as h7_2?, third as i7_2?)
            17 -> com.chartboost.sdk.impl.y_2.a(first as com.chartboost.sdk.internal.Model.a_2?, second as com.chartboost.sdk.impl.y_2?, third as o0_2?)
            // Types 18 and 19 both expect an a_2 controller as the first argument; only the second
            // and third types differ.
            18 -> com.inmobi.ads.controllers.a_2.a(first as com.inmobi.ads.controllers.a_2?, second as d7.a_2?, third as d7.b?)
            19 -> com.inmobi.ads.controllers.e_2.v(first as com.inmobi.ads.controllers.a_2?, second as com.inmobi.ads.controllers.e_2?, third as InMobiAdRequestStatus?)
            20 -> ab.a(first as ab?, second as u6_2?, third as JSONObject?)
            21 -> b6_2.a(first as b6_2?, second as cb?, third as Context?)
            22 -> h2_2.b.a(first as f2_2?, second as h2_2.b?, third as Handler?)
            23 -> m8_2.a(first as m8_2?, second as u8_2?, third as ViewGroup?)
            24 -> yc.b(first as InMobiUnifiedIdInterface?, second as JSONObject?, third as Error?)
            // Unlike the other branches, this one casts to non-null types, so a null in any field
            // throws NullPointerException before G runs.
            25 -> {
                val nativeAdOwner = first as o9_2
                val adapterNativeAdData = second as AdapterNativeAdData
                val adapterNativeAdViewBinder = third as AdapterNativeAdViewBinder
                // The first argument is the receiver here rather than a parameter, so G is
                // dispatched on that object.
                nativeAdOwner.G(adapterNativeAdData, adapterNativeAdViewBinder)
            }
            26 -> com.monetization.ads.exo.drm.f_2.a_2.f(first as com.monetization.ads.exo.drm.f_2.a_2?, second as com.monetization.ads.exo.drm.f_2?, third as Exception?)
            27 -> com.my.target.h7_2.a(first as com.my.target.h7_2?, second as com.my.target.u6_2?, third as Context?)
            // Types 28 and the else branch both call l_2 with an l_2 first argument; a selector of
            // 29, or a negative one such as -1, falls to the else branch, which calls d with an
            // o5_2 and a Context.
            28 -> com.my.target.l_2.b(first as com.my.target.l_2?, second as com.my.target.q_2?, third as com.my.target.m_2?)
            else -> com.my.target.l_2.d(first as com.my.target.l_2?, second as o5_2?, third as Context?)
        }
    }
}
