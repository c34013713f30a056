/*
 * Walks the adapter through the steps a host takes and prints each result instead of asserting it.
 * It creates the adapter by class name and verifies and prepares its settings. It then starts the
 * adapter with debug and privacy flags set. After that it loads banners, interstitial and rewarded
 * ads, and a slot with no fill, and runs two bidding units that get a win and a loss notice. The
 * order matters: settings come before the start, the start before any load, and the fills before
 * the loads that read them.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.adapters.pangle.PangleAdProvider
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Does the host's part, as the mediation SDK would in an app, and prints what the adapter does at
 * each step. Run it with `mvn -B test -Dtest=PangleExample`.
 */
@RunWith(RobolectricTestRunner::class)
class PangleExample {

    @Test
    fun run() {
        // Set-up: the host creates the adapter by its class name and hands it the remote settings.
        val adapter = Class.forName("com.cleversolutions.adapters.PangleAdapter")
            .getDeclaredConstructor().newInstance() as MediationAdapter
        // These slot ids match the PAGSdk.fills keys set below.
        val info = MediationInfo(
            """{"AppID": "app-1", "banner_Id": "banner", "banner_IdMREC": "mrec",
               "inter_Id": "inter", "reward_Id": "reward"}"""
        )
        println("Versions: SDK ${adapter.getVersionAndVerify()}, required ${adapter.getRequiredVersion()}, adapter ${adapter.getAdapterVersion()}")
        println("Network class: ${adapter.getNetworkClass().qualifiedName}")
        // Before prepareSettings the app id is empty, so this prints a verify error; afterwards
        // the id is app-1 and the error is empty.
        println("Verify error before the settings: '${adapter.getVerifyError()}'")
        adapter.prepareSettings(info)
        println("App id '${adapter.appID}', verify error after: '${adapter.getVerifyError()}'")

        // Start
        MediationHost.context = RuntimeEnvironment.getApplication()
        MediationHost.activity = Robolectric.buildActivity(Activity::class.java).get()
        MediationHost.debugMode = true
        MediationHost.appliesCOPPA = false
        MediationHost.consentGDPR = true
        // The non-empty app id lets the stub init succeed. outSaleCCPA is left at its default of
        // null, so doNotSell is not sent.
        adapter.initMain()
        println("Started: ${adapter.isInitialized}, error '${adapter.initError}', Pangle got ${PAGSdk.config}")

        // Fills for the slots
        PAGSdk.fills["banner"] = mapOf("tag_id" to "creative-banner")
        PAGSdk.fills["mrec"] = mapOf("tag_id" to "creative-mrec")
        PAGSdk.fills["inter"] = mapOf("tag_id" to "creative-inter")
        PAGSdk.fills["reward"] = mapOf("tag_id" to "creative-reward")
        PAGSdk.fills["bid-inter"] = mapOf("price" to 2.5, "tag_id" to "creative-bid")
        // A zero price on a fresh unit bids the 0.001 floor with accuracy 2, because the unit's
        // last price is still 0.0.
        PAGSdk.fills["bid-inter-0"] = mapOf("price" to 0, "tag_id" to "creative-bid-0")

        // Banner
        for ((size, sizeId) in listOf(AdSize.MEDIUM_RECTANGLE to 2, AdSize(320, 50) to 0)) {
            val banner: MediationBannerAgent = adapter.initBanner(info, size)
            // sizeId, not the AdSize, picks the request size: 2 gives 300x250 and 0 gives 320x50.
            banner.sizeId = sizeId
            banner.beginRequest()
            val view = banner.getView()!!
            println("Banner ${size.width}x${size.height}: ${banner.events}, view ${view.width}x${view.height}, creative ${banner.getCreativeIdentifier()}")
            val ad = (banner as PangleAdProvider).getAd() as PAGBannerAd
            banner.disposeAd()
            // Disposal destroys the ad through a post to the main looper, so the looper is run
            // before isDestroyed is read.
            shadowOf(Looper.getMainLooper()).idle()
            println("  disposed, destroyed: ${ad.isDestroyed}")
        }

        // Interstitial and rewarded: a show before the load, then load and show
        for (agent in listOf(adapter.initInterstitial(info), adapter.initRewarded(info))) {
            // This first show comes before any load, so it is reported as show failed.
            agent.showAd()
            agent.beginRequest()
            agent.showAd()
            println("${agent.javaClass.simpleName}: ${agent.events}")
        }

        // A slot with no fill
        val empty = adapter.initInterstitial(MediationInfo("""{"inter_Id": "no-fill"}"""))
        // "no-fill" has no entry in the fills, so the request fails with No fill.
        empty.beginRequest()
        println("No fill: ${empty.events}")

        // Bidding
        val (winner, loser) = listOf("bid-inter", "bid-inter-0").map { slot ->
            adapter.initBidding(2, MediationInfo("""{"inter_Id": "$slot"}"""), null)!!.also {
                // Each bid loads its slot at once; bid-inter bids 2.5 with accuracy 1.
                it.bid(BidRequest())
                println("Bid on $slot: ${it.bid?.price}, accuracy ${it.priceAccuracy}")
            }
        }
        // The winner's ad records the win price, and the listener gets an empty JSON object.
        winner.sendWinNotice(0.001, object : BiddingResponseListener {
            override fun onBidResponse(response: JSONObject) = println("Win notice answered: $response")
            override fun onBidRequestFailed(error: BiddingError) = println("Win notice failed: ${error.message}")
        })
        // Reason 103 reaches Pangle as 102. The loss clears the loser's bid, so its price then
        // prints null.
        loser.sendLossNotice(AuctionNotice("AdMob", 2.5, 103))
        for (unit in listOf(winner, loser)) {
            println("Pangle got ${(unit.agent as PangleAdProvider).getAd()?.notices}, bid now ${unit.bid?.price}")
        }
    }
}
