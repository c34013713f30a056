// Stand-in for the mediation SDK (the host): the base classes that a network adapter and its
// agents extend, and the one host-wide place that the app fills. They record what the adapter
// reports, so that the host (here the example and the tests) can read it.
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import org.json.JSONObject
import kotlin.reflect.KClass

/** What the app sets once for every network: debug mode, privacy flags, context and activity. */
object MediationHost {
    var debugMode = false
    var appliesCOPPA: Boolean? = null
    var consentGDPR: Boolean? = null
    var outSaleCCPA: Boolean? = null
    lateinit var context: Context
    lateinit var activity: Activity

    fun isAppliesCOPPA(net: String): Boolean? = appliesCOPPA
    fun hasConsentGDPR(net: String): Boolean? = consentGDPR
    fun isOutSaleCCPA(net: String): Boolean? = outSaleCCPA
}

/** The network's remote settings, as JSON text. */
class MediationInfo(private val settings: String) {
    fun readSettings() = JSONObject(settings)
}

abstract class MediationAdapter(val net: String) {
    var appID = ""
    val settings get() = MediationHost
    val privacySettings get() = MediationHost
    val contextService get() = MediationHost

    /** Null until the start is reported, then whether it succeeded. */
    var isInitialized: Boolean? = null
        private set
    var initError = ""
        private set

    abstract fun getVersionAndVerify(): String
    abstract fun getRequiredVersion(): String
    abstract fun getAdapterVersion(): String
    abstract fun getNetworkClass(): KClass<*>
    abstract fun prepareSettings(info: MediationInfo)
    abstract fun getVerifyError(): String
    abstract fun initMain()
    abstract fun initInterstitial(info: MediationInfo): MediationAgent
    abstract fun initRewarded(info: MediationInfo): MediationAgent
    abstract fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit?

    open fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent =
        throw NotImplementedError("$net has no banner of ${size.width}x${size.height}")

    fun onInitializeDelayed() = onInitialized(true, "")

    fun onInitialized(success: Boolean, error: String) {
        isInitialized = success
        initError = error
    }

    /**
     * The settings key of the slot for an ad type (1 banner, 2 interstitial, 4 rewarded) and size,
     * or null for a type the host does not know. The flags tell whether the network has its own
     * medium rectangle and leaderboard slots.
     */
    fun getRemoteField(adType: Int, size: AdSize?, withMREC: Boolean, withLeader: Boolean): String? =
        when (adType) {
            1 -> "banner_" + when {
                withMREC && size == AdSize.MEDIUM_RECTANGLE -> "IdMREC"
                withLeader && size?.width == 728 -> "IdLeader"
                else -> "Id"
            }
            2 -> "inter_Id"
            4 -> "reward_Id"
            else -> null
        }

    fun JSONObject.bannerId(name: String): String = optString("banner_$name")
    fun JSONObject.interId(name: String): String = optString("inter_$name")
    fun JSONObject.rewardId(name: String): String = optString("reward_$name")

    /** This host has no other mediation to bid through. */
    fun JSONObject.crossMediation(info: MediationInfo): BiddingUnit? = null
}

abstract class MediationAgent {
    /** What the agent reported, in order. */
    val events = mutableListOf<String>()
    var loadListener: BiddingUnit? = null
    private var loaded = false

    abstract fun getVersionInfo(): String
    abstract fun requestAd()
    open fun getCreativeIdentifier(): String? = null
    open fun showAd() {}
    open fun isAdCached() = loaded
    open fun disposeAd() {
        loaded = false
    }

    fun beginRequest() {
        loaded = false
        requestAd()
    }

    fun onAdLoaded() {
        loaded = true
        events += "loaded"
        loadListener?.onLoaded(this)
    }

    fun onAdFailedToLoad(message: String, code: Int = 0, delay: Float = -1f) {
        loaded = false
        events += "failed: $message ($code)"
    }

    fun onAdShown() { events += "shown" }
    fun onAdCompleted() { events += "completed" }
    fun onAdClosed() { events += "closed" }
    fun showFailed(message: String) { events += "show failed: $message" }
    fun warning(message: String) { events += "warning: $message" }

    fun findActivity(): Activity = MediationHost.activity

    fun destroyMainThread(target: Any?) {
        if (target != null) Handler(Looper.getMainLooper()).post { onDestroyMainThread(target) }
    }

    open fun onDestroyMainThread(target: Any) {}
}

abstract class MediationBannerAgent : MediationAgent() {
    /** Set by the host before a load: 0 standard, 1 leaderboard, 2 medium rectangle. */
    var sizeId = 0

    abstract fun getView(): View?
}
