/*
 * Loads and shows one Pangle interstitial for a slot and turns SDK callbacks into mediation
 * events. requestAd registers this object as the load listener, and a loaded ad is stored and then
 * counts as cached. showAd attaches this object for show and dismiss events, and disposeAd drops
 * the reference.
 */
package com.cleversolutions.adapters.pangle

import androidx.annotation.AnyThread
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest
import com.cleversolutions.ads.mediation.MediationAgent

class PangleInterstitialAgent(private val slotId: String) : MediationAgent(),
    PAGInterstitialAdLoadListener, PAGInterstitialAdInteractionListener, PangleAdProvider {

    private var interstitialAd: PAGInterstitialAd? = null

    override fun getClientBidding(): PAGClientBidding? {
        return interstitialAd
    }

    override fun getAd(): PangleAd? = interstitialAd

    override fun getCreativeIdentifier(): String? = interstitialAd?.mediaExtraInfo?.get("tag_id") as? String

    override fun getVersionInfo(): String = PAGSdk.getSDKVersion()

    override fun requestAd() {
        PAGInterstitialAd.loadAd(slotId, PAGInterstitialRequest(), this)
    }

    override fun isAdCached(): Boolean {
        // Needs both the base state and a stored ad.
        return super.isAdCached() && interstitialAd != null
    }

    override fun showAd() {
        // The field is copied to a local, so the null check and the calls below use the same
        // instance.
        val interstitialAd = interstitialAd
        if (interstitialAd == null) {
            showFailed("Ad not ready")
            return
        }
        // The listener is set before show, so onAdShowed and onAdDismissed turn into onAdShown and
        // onAdClosed.
        interstitialAd.setAdInteractionListener(this)

        interstitialAd.show(findActivity())
    }

    override fun disposeAd() {
        super.disposeAd()
        interstitialAd = null
    }

    @AnyThread
    fun handleLoadedAd(ad: PAGInterstitialAd?) {
        // A null ad is reported as a lost instance, and nothing is stored.
        if (ad == null) {
            reportInstanceLost()
            return
        }
        interstitialAd = ad
        onAdLoaded()
    }

    /* Ad loaded listener */
    @AnyThread
    override fun onAdLoaded(pagInterstitialAd: PAGInterstitialAd?) = handleLoadedAd(pagInterstitialAd)

    /* Ad interaction listener */
    override fun onAdShowed() {
        onAdShown()
    }

    override fun onAdDismissed() {
        onAdClosed()
    }

    /* Error callback */
    @AnyThread
    override fun onError(code: Int, message: String) = reportError(code, message)
}
