// Stand-in for the Pangle SDK: the banner ad, whose view is a plain view of the requested size.
package com.bytedance.sdk.openadsdk.api.banner

import android.view.View
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

class PAGBannerSize(val width: Int, val height: Int) {
    companion object {
        val BANNER_W_320_H_50 = PAGBannerSize(320, 50)
        val BANNER_W_728_H_90 = PAGBannerSize(728, 90)
        val BANNER_W_300_H_250 = PAGBannerSize(300, 250)
    }
}

class PAGBannerRequest(val size: PAGBannerSize)

interface PAGBannerAdLoadListener : PAGLoadListener<PAGBannerAd>

interface PAGBannerAdInteractionListener : PAGAdInteractionListener

class PAGBannerAd(extras: Map<String, Any>?, size: PAGBannerSize) : PangleAd(extras) {
    val bannerView = View(PAGSdk.context).apply { layout(0, 0, size.width, size.height) }
    var isDestroyed = false
        private set

    /** The banner here is never shown or dismissed, so the listener is not called. */
    fun setAdInteractionListener(listener: PAGBannerAdInteractionListener) {}

    fun destroy() {
        isDestroyed = true
    }

    companion object {
        fun loadAd(slotId: String, request: PAGBannerRequest, listener: PAGBannerAdLoadListener) =
            PAGSdk.load(slotId, listener) { PAGBannerAd(it, request.size) }
    }
}
