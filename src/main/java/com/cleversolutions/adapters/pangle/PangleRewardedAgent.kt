/*
 * Loads and shows one Pangle rewarded ad for a slot and maps its callbacks onto mediation events.
 * handleLoadedAd stores the load result, which makes isAdCached true. showAd attaches this object
 * so that show, dismiss and reward callbacks arrive, and an earned reward is reported as
 * onAdCompleted.
 */
package com.cleversolutions.adapters.pangle

import androidx.annotation.AnyThread
import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedRequest
import com.cleversolutions.ads.mediation.MediationAgent

class PangleRewardedAgent(private val slotId: String) : MediationAgent(),
    PAGRewardedAdLoadListener, PAGRewardedAdInteractionListener, PangleAdProvider {

    private var rewardedAd: PAGRewardedAd? = null

    override fun getAd(): PangleAd? = rewardedAd

    override fun getClientBidding(): PAGClientBidding? {
        return rewardedAd
    }

    override fun getCreativeIdentifier(): String? = rewardedAd?.mediaExtraInfo?.get("tag_id") as? String

    override fun getVersionInfo(): String = PAGSdk.getSDKVersion()

    override fun requestAd() {
        PAGRewardedAd.loadAd(slotId, PAGRewardedRequest(), this)
    }

    override fun isAdCached(): Boolean {
        // Needs a stored ad as well as the base state.
        return super.isAdCached() && rewardedAd != null
    }

    override fun showAd() {
        // The field is copied to a local, so the check and the show call act on one instance. With
        // no ad, the show fails with Ad not ready.
        val rewardedAd = rewardedAd
        if (rewardedAd == null) {
            showFailed("Ad not ready")
            return
        }
        rewardedAd.setAdInteractionListener(this)

        rewardedAd.show(findActivity())
    }

    /* Error callback */
    @AnyThread
    override fun onError(code: Int, message: String) = reportError(code, message)

    @AnyThread
    fun handleLoadedAd(ad: PAGRewardedAd?) {
        // A null ad is reported as a lost instance instead of a load.
        if (ad == null) {
            reportInstanceLost()
            return
        }
        rewardedAd = ad
        onAdLoaded()
    }

    /* Ad loaded listener */
    override fun onAdLoaded(pagRewardedAd: PAGRewardedAd?) = handleLoadedAd(pagRewardedAd)

    /* Ad interaction listener */
    override fun onAdShowed() {
        onAdShown()
    }

    override fun onAdDismissed() {
        onAdClosed()
    }

    /* Reward listener */
    override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        // Earning the reward marks the ad as completed. A reward failure below raises no mediation
        // event.
        onAdCompleted()
    }

    override fun onUserEarnedRewardFail(code: Int, message: String) {}
}
