/*
 * Connects the Pangle SDK to the mediation framework: it reads the app ID from settings, starts
 * the SDK with privacy flags, and builds banner, interstitial, rewarded or bidding agents.
 * prepareSettings must fill appID before initMain, because both getVerifyError and the SDK config
 * read it. The init result comes back through this object's PAGInitCallback methods.
 */
package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleBiddingUnit
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.adapters.pangle.PangleRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import kotlin.reflect.KClass

class PangleAdapter : MediationAdapter("Pangle"), PAGSdk.PAGInitCallback {

    override fun getVersionAndVerify(): String {
        return PAGSdk.getSDKVersion()
    }

    override fun getRequiredVersion(): String = "4.9.0.8"

    override fun getAdapterVersion(): String = "4.9.0.8"

    override fun getNetworkClass(): KClass<*> {
        return TTLandingPageActivity::class
    }

    override fun prepareSettings(info: MediationInfo) {
        // Sets appID only while it is still empty, so a value already set is kept. A missing AppID
        // entry leaves it empty.
        if (appID.isEmpty())
            appID = info.readSettings().optString("AppID", "")
    }

    override fun getVerifyError(): String {
        if (appID.isEmpty()) return "App Id is empty"
        return ""
    }

    /* Init Section */

    override fun initMain() {
        val builder = PAGConfig.Builder()
            .appId(appID)
            .debugLog(settings.debugMode)
            .supportMultiProcess(false)
        // Each privacy flag is passed only when the framework has a value for it: true becomes 1,
        // false becomes 0, and null leaves the SDK default alone.
        privacySettings.isAppliesCOPPA("Pangle")?.let {
            builder.setChildDirected(if (it) 1 else 0)
        }
        privacySettings.hasConsentGDPR("Pangle")?.let {
            builder.setGDPRConsent(if (it) 1 else 0)
        }
        privacySettings.isOutSaleCCPA("Pangle")?.let {
            builder.setDoNotSell(if (it) 1 else 0)
        }

        // This adapter is the callback, so success or fail below ends initialization.
        PAGSdk.init(contextService.context, builder.build(), this)
    }

    override fun success() {
        onInitializeDelayed()
    }

    override fun fail(code: Int, message: String?) {
        onInitialized(false, message ?: "")
    }

    /* AdNetworkModule Section */

    override fun initBanner(info: MediationInfo, size: AdSize): MediationBannerAgent {
        return when {
            // Heights under 50 fall back to the base implementation. The medium rectangle reads
            // the IdMREC key, and any other size reads Id.
            size.height < 50 -> super.initBanner(info, size)
            size == AdSize.MEDIUM_RECTANGLE ->
                PangleBannerAgent(info.readSettings().bannerId("IdMREC"))
            else -> PangleBannerAgent(info.readSettings().bannerId("Id"))
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return PangleInterstitialAgent(info.readSettings().interId("Id"))
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        return PangleRewardedAgent(info.readSettings().rewardId("Id"))
    }

    /* Bidding Section */

    override fun initBidding(adType: Int, info: MediationInfo, adSize: AdSize?): BiddingUnit? {
        // A cross-mediation unit from the settings wins. Otherwise the slot comes from the remote
        // field for this type and size, and a missing key or an empty slot gives no unit.
        info.readSettings().crossMediation(info)?.let {
            return it
        }
        val key = getRemoteField(adType, adSize, true, false) ?: return null
        val slotId = info.readSettings().optString(key)
        if (slotId.isEmpty()) return null
        return PangleBiddingUnit(adType, info, slotId)
    }
}
