/*
 * Loads and holds one Pangle banner for a slot, and exposes its view, creative tag and bidding
 * handle to mediation. requestAd picks the Pangle size from sizeId and registers this object as
 * the load listener. A loaded ad is stored and stays until disposeAd releases it.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import androidx.annotation.AnyThread
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.ads.mediation.MediationBannerAgent

class PangleBannerAgent(private val slotId: String) : MediationBannerAgent(),
    PAGBannerAdLoadListener, PAGBannerAdInteractionListener, PangleAdProvider {

    private var bannerAd: PAGBannerAd? = null

    override fun getView(): View? = bannerAd?.bannerView

    override fun getAd(): PangleAd? = bannerAd

    override fun getClientBidding(): PAGClientBidding? = bannerAd

    /**
     * The creative ID is the tag_id entry of the ad's extra info, or null when that entry is
     * absent or is not a string.
     */
    override fun getCreativeIdentifier(): String? = bannerAd?.mediaExtraInfo?.get("tag_id") as? String

    override fun getVersionInfo(): String = PAGSdk.getSDKVersion()

    override fun requestAd() {
        // Size id 1 is the leaderboard, 2 the medium rectangle
        val size = when (sizeId) {
            1 -> PAGBannerSize.BANNER_W_728_H_90
            2 -> PAGBannerSize.BANNER_W_300_H_250
            else -> PAGBannerSize.BANNER_W_320_H_50
        }
        PAGBannerAd.loadAd(slotId, PAGBannerRequest(size), this)
    }

    override fun disposeAd() {
        super.disposeAd()
        // The ad is handed to destroyMainThread and the field is cleared. onDestroyMainThread
        // below destroys the target when it is a PAGBannerAd.
        destroyMainThread(bannerAd)
        bannerAd = null
    }

    override fun onDestroyMainThread(target: Any) {
        super.onDestroyMainThread(target)
        (target as? PAGBannerAd)?.destroy()
    }

    @AnyThread
    fun handleLoadedAd(ad: PAGBannerAd?) {
        // A null ad from the SDK is reported as a lost instance, not as a load.
        if (ad == null) {
            reportInstanceLost()
            return
        }
        // The interaction listener is attached before the ad is stored and onAdLoaded is
        // signalled.
        ad.setAdInteractionListener(this)
        bannerAd = ad
        onAdLoaded()
    }

    /* Ad loaded listener */
    @AnyThread
    override fun onAdLoaded(pagBannerAd: PAGBannerAd?) = handleLoadedAd(pagBannerAd)

    /* Ad interaction listener */
    override fun onAdShowed() {}
    override fun onAdDismissed() {}

    /* Error callback */
    @AnyThread
    override fun onError(code: Int, message: String) = reportError(code, message)
}
