// Stand-in for the Pangle SDK: the rewarded ad; show plays it whole (shown, reward, dismissed).
package com.bytedance.sdk.openadsdk.api.reward

import android.app.Activity
import com.bytedance.sdk.openadsdk.api.PAGAdInteractionListener
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk

class PAGRewardItem

class PAGRewardedRequest

interface PAGRewardedAdLoadListener : PAGLoadListener<PAGRewardedAd>

interface PAGRewardedAdInteractionListener : PAGAdInteractionListener {
    fun onUserEarnedReward(rewardItem: PAGRewardItem)
    fun onUserEarnedRewardFail(code: Int, message: String)
}

class PAGRewardedAd(extras: Map<String, Any>?) : PangleAd(extras) {
    private var listener: PAGRewardedAdInteractionListener? = null

    fun setAdInteractionListener(listener: PAGRewardedAdInteractionListener) {
        this.listener = listener
    }

    /**
     * Ignores the activity and reports shown, reward and dismissed at once; Pangle opens the ad
     * and reports them later.
     */
    fun show(activity: Activity) {
        listener?.onAdShowed()
        listener?.onUserEarnedReward(PAGRewardItem())
        listener?.onAdDismissed()
    }

    companion object {
        fun loadAd(slotId: String, request: PAGRewardedRequest, listener: PAGRewardedAdLoadListener) =
            PAGSdk.load(slotId, listener) { PAGRewardedAd(it) }
    }
}
