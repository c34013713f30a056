/*
 * Drives the Pangle adapter through the host and SDK stubs under Robolectric. It checks what the
 * adapter reports for set-up and start, for banner, interstitial and rewarded loads and shows, for
 * the mapping of Pangle error codes, for bidding prices, and for win and loss notices. Each test
 * starts from setUp. setUp points the host at a Robolectric application and activity, clears the
 * privacy flags, gives the stub SDK fills for four slots and starts the shared adapter. Agents
 * record what they report in their events list, and stub ads record the notices they were sent;
 * most assertions read these two lists.
 */
package com.cleversolutions.adapters

import android.app.Activity
import android.os.Looper
import com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.init.PAGConfig
import com.bytedance.sdk.openadsdk.api.init.PAGSdk
import com.cleversolutions.adapters.pangle.PangleBannerAgent
import com.cleversolutions.adapters.pangle.PangleBiddingUnit
import com.cleversolutions.adapters.pangle.PangleInterstitialAgent
import com.cleversolutions.adapters.pangle.PangleRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationHost
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PangleAdapterTest {
    private val adapter = PangleAdapter()
    /**
     * The slot ids here are also the keys of PAGSdk.fills below, so "mrec" is the fill that a
     * medium rectangle request loads.
     */
    private val info = MediationInfo(
        """{"AppID": "app", "banner_Id": "banner", "banner_IdMREC": "mrec", "inter_Id": "inter",
           "reward_Id": "reward"}"""
    )

    @Before
    fun setUp() {
        MediationHost.context = RuntimeEnvironment.getApplication()
        MediationHost.activity = Robolectric.buildActivity(Activity::class.java).get()
        MediationHost.appliesCOPPA = null
        MediationHost.consentGDPR = null
        MediationHost.outSaleCCPA = null
        // The fills live in a global object, so they are cleared first. Only the interstitial and
        // rewarded slots carry a price; the banner slots carry only a creative id.
        PAGSdk.fills.clear()
        PAGSdk.fills["banner"] = mapOf("tag_id" to "c-banner")
        PAGSdk.fills["mrec"] = mapOf("tag_id" to "c-mrec")
        PAGSdk.fills["inter"] = mapOf("price" to 2.5, "tag_id" to "c-inter")
        PAGSdk.fills["reward"] = mapOf("price" to 1.0)
        // prepareSettings takes AppID "app", so the stub init in initMain succeeds; with an empty
        // id it would fail with 4000, and every later load would answer not initialized.
        adapter.prepareSettings(info)
        adapter.initMain()
    }

    /**
     * Builds an interstitial bidding unit (type 2, no size) whose slot is the given fill key. It
     * then asks for one bid, which loads that slot at once through the stub.
     */
    private fun bidUnit(slot: String): BiddingUnit =
        adapter.initBidding(2, MediationInfo("""{"inter_Id": "$slot"}"""), null)!!
            .also { it.bid(BidRequest()) }

    /* Set-up and start */

    @Test
    fun setUpFillsAnEmptyAppIdFromTheSettingsAndVerifiesIt() {
        val fresh = PangleAdapter()
        assertEquals(TTLandingPageActivity::class, fresh.getNetworkClass())
        // Before prepareSettings the app id is still the empty default, so verification fails.
        assertEquals("App Id is empty", fresh.getVerifyError())
        fresh.prepareSettings(info)
        assertEquals("app", fresh.appID)
        assertEquals("", fresh.getVerifyError())
        // An app id that is already set is kept, because prepareSettings fills it only while it is
        // empty.
        fresh.appID = "own"
        fresh.prepareSettings(info)
        assertEquals("own", fresh.appID)
    }

    @Test
    fun startSendsTheConfigWithKnownPrivacyFlagsOnly() {
        MediationHost.debugMode = true
        MediationHost.appliesCOPPA = true
        MediationHost.consentGDPR = false
        adapter.initMain()
        // Expected config: debug log on from debugMode and no multi-process. COPPA true is sent as
        // 1 and GDPR false as 0. doNotSell stays null because outSaleCCPA is null.
        assertEquals(PAGConfig("app", true, false, 1, 0, null), PAGSdk.config)
        assertEquals(true, adapter.isInitialized)
    }

    @Test
    fun startFailureWithoutMessageReachesTheHost() {
        // The adapter is itself the init callback. A failure with a null message still marks the
        // start as failed, with an empty error text.
        adapter.fail(4000, null)
        assertEquals(false, adapter.isInitialized)
        assertEquals("", adapter.initError)
    }

    /* Banner */

    @Test
    fun bannerLoadsTheMediumRectangleAndIsDestroyedOnDispose() {
        val banner = adapter.initBanner(info, AdSize.MEDIUM_RECTANGLE)
        // sizeId 2 picks the 300x250 request, and the slot comes from banner_IdMREC because the
        // size is the medium rectangle.
        banner.sizeId = 2
        banner.beginRequest()
        val view = banner.getView()!!
        assertEquals(300 to 250, view.width to view.height)
        assertEquals("c-mrec", banner.getCreativeIdentifier())
        val ad = (banner as PangleBannerAgent).getAd() as PAGBannerAd
        banner.disposeAd()
        // disposeAd destroys the ad through a post to the main looper, so the looper must run
        // before isDestroyed can be true.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ad.isDestroyed)
        assertNull(banner.getView())
    }

    @Test
    fun otherBannerSizesReadIdAndSizeIdPicksTheRequest() {
        // Both banners are made with a 728x90 AdSize, yet sizeId 0 gives 320x50 and sizeId 1 gives
        // 728x90. So sizeId, not AdSize, picks the request, and both banners read banner_Id.
        for ((sizeId, size) in listOf(0 to (320 to 50), 1 to (728 to 90))) {
            val banner = adapter.initBanner(info, AdSize(728, 90))
            banner.sizeId = sizeId
            banner.beginRequest()
            assertEquals(size, banner.getView()!!.width to banner.getView()!!.height)
            assertEquals("c-banner", banner.getCreativeIdentifier())
        }
    }

    @Test
    fun bannerUnder50TallGoesToTheBase() {
        // A height of 32 is below 50, so initBanner falls back to the base class, which throws
        // NotImplementedError.
        assertThrows(NotImplementedError::class.java) { adapter.initBanner(info, AdSize(320, 32)) }
    }

    /* Interstitial, rewarded and load errors */

    @Test
    fun interstitialFailsBeforeLoadThenShowsAndDisposes() {
        val agent = adapter.initInterstitial(info)
        // Showing before any load must report show failed rather than throw.
        agent.showAd()
        agent.beginRequest()
        assertTrue(agent.isAdCached())
        agent.showAd()
        // The stub's show reports showed and then dismissed at once; the host sees these as shown
        // and closed.
        assertEquals(listOf("show failed: Ad not ready", "loaded", "shown", "closed"), agent.events)
        agent.disposeAd()
        assertFalse(agent.isAdCached())
    }

    @Test
    fun rewardedShowReportsRewardAsCompletion() {
        val agent = adapter.initRewarded(info)
        agent.beginRequest()
        agent.showAd()
        // The stub's reward callback reaches the host as completed, between shown and closed.
        assertEquals(listOf("loaded", "shown", "completed", "closed"), agent.events)
    }

    @Test
    fun noFillBecomesALoadFailure() {
        // Slot "empty" has no fill, so the stub answers code 20001, which the host sees as No fill
        // with code 3.
        val agent = adapter.initInterstitial(MediationInfo("""{"inter_Id": "empty"}"""))
        agent.beginRequest()
        assertEquals(listOf("failed: No fill (3)"), agent.events)
    }

    @Test
    fun errorCodesMapToHostFailures() {
        val agent = PangleInterstitialAgent("inter")
        // Expected mapping: -16 keeps the message with code 3, and -11 gives 1001. 601 gives No
        // connection (2) and 10000 gives Not initialized (0). 40000, -3 and 109 give 6. 40035 and
        // 110 keep the message with the code appended, and give 0.
        val codes = listOf(-16, -11, 601, 10000, 40000, -3, 109, 40035, 110)
        codes.forEach { agent.onError(it, "m") }
        assertEquals(
            listOf(
                "failed: m (3)", "failed: m (1001)", "failed: No connection (2)",
                "failed: Not initialized (0)", "failed: m (6)", "failed: m (6)", "failed: m (6)",
                "failed: m Code: 40035 (0)", "failed: m Code: 110 (0)"
            ),
            agent.events
        )
    }

    @Test
    fun loadedWithoutInstanceIsALostInstance() {
        // A load callback with a null ad must become a load failure in every format.
        val banner = PangleBannerAgent("b").apply { onAdLoaded(null) }
        val interstitial = PangleInterstitialAgent("i").apply { onAdLoaded(null) }
        val rewarded = PangleRewardedAgent("r").apply { onAdLoaded(null) }
        listOf(banner, interstitial, rewarded).forEach { assertEquals(listOf("failed: Loaded but instance is lost (0)"), it.events) }
    }

    /* Bidding */

    @Test
    fun biddingBidsThePriceExtra() {
        val unit = bidUnit("inter")
        assertEquals(2.5, unit.bid!!.price, 0.0)
        // A price read from the ad's extras is reported with accuracy 1.
        assertEquals(1, unit.priceAccuracy)
        assertTrue(unit.isAdCached())
    }

    @Test
    fun biddingNeedsASetSlot() {
        // No inter_Id gives no unit. Type 3 has no settings key, because getRemoteField knows only
        // 1, 2 and 4, so it gives no unit either.
        assertNull(adapter.initBidding(2, MediationInfo("{}"), null))
        assertNull(adapter.initBidding(3, info, null))
    }

    @Test
    fun bidFailsForUnknownTypeMissingExtrasOrPrice() {
        // In the stub, a key mapped to null still counts as filled, so this slot loads an ad whose
        // extras are null.
        PAGSdk.fills["no-extras"] = null
        PAGSdk.fills["no-price"] = mapOf("tag_id" to "t")
        // Type 8 is not a format that the unit can load, so its bid fails at once.
        val unknown = PangleBiddingUnit(8, info, "inter").also { it.bid(BidRequest()) }
        assertEquals("Not supported format", unknown.error!!.message)
        assertEquals("Loaded but ad info is null", bidUnit("no-extras").error!!.message)
        assertEquals("Loaded but price is null", bidUnit("no-price").error!!.message)
    }

    @Test
    fun zeroPriceBidsTheLastPriceOrTheFloor() {
        // Traced: a fresh unit has lastPrice 0.0, so a price of 0 bids the floor 0.001 with
        // accuracy 2. After a bid of 3.0 has loaded, lastPrice is 3.0, so the next zero price bids
        // 3.0, again with accuracy 2.
        PAGSdk.fills["zero"] = mapOf("price" to 0)
        val unit = bidUnit("zero")
        assertEquals(0.001 to 2, unit.bid!!.price to unit.priceAccuracy)
        PAGSdk.fills["zero"] = mapOf("price" to 3.0)
        unit.bid(BidRequest())
        PAGSdk.fills["zero"] = mapOf("price" to 0)
        unit.bid(BidRequest())
        assertEquals(3.0 to 2, unit.bid!!.price to unit.priceAccuracy)
    }

    @Test
    fun resultOfAnAgentNoLongerCurrentIsIgnored() {
        val unit = bidUnit("inter")
        // This keeps the agent of the first bid. The second bid puts another agent in place, and a
        // late load result from the first agent must leave the 1.0 bid alone.
        val first = unit.agent!!
        PAGSdk.fills["inter"] = mapOf("price" to 1.0)
        unit.bid(BidRequest())
        unit.onLoaded(first)
        assertEquals(1.0, unit.bid!!.price, 0.0)
    }

    /* Win and loss notices */

    private class Answer : BiddingResponseListener {
        var response: String? = null
        /**
         * The listener keeps either the answer's JSON text or the error message, so one field
         * shows which path was taken.
         */
        override fun onBidResponse(response: JSONObject) { this.response = response.toString() }
        override fun onBidRequestFailed(error: BiddingError) { response = error.message }
    }

    @Test
    fun winNoticeIsSentAndAnsweredWithEmptyJson() {
        val unit = bidUnit("inter")
        val answer = Answer()
        unit.sendWinNotice(1.5, answer)
        assertEquals("{}", answer.response)
        // initAgent gives back the unit's current agent, whose loaded ad recorded the win price.
        assertEquals(listOf("win 1.5"), (unit.initAgent() as PangleInterstitialAgent).getAd()!!.notices)
        // A unit that never bid has no loaded ad to notify, so the listener gets the failure.
        PangleBiddingUnit(2, info, "inter").sendWinNotice(1.5, answer)
        assertEquals("Bid client is null", answer.response)
    }

    @Test
    fun lossNoticeMapsWinnerAndReasonAndClearsTheBid() {
        val unit = bidUnit("inter")
        // Expected: reasons 2 and 100 pass through, 103 becomes 102 and 7 becomes 1. Facebook is
        // named fan and MAX is named applovin; MyNetwork and AdMob are lowercased.
        listOf(AuctionNotice("Facebook", 1.0, 2), AuctionNotice("MyNetwork", 1.0, 100),
            AuctionNotice("MAX", 1.0, 103), AuctionNotice("AdMob", 1.0, 7)).forEach(unit::sendLossNotice)
        assertEquals(
            listOf("loss 1.0 2 fan", "loss 1.0 100 mynetwork", "loss 1.0 102 applovin", "loss 1.0 1 admob"),
            (unit.initAgent() as PangleInterstitialAgent).getAd()!!.notices
        )
        // After the loss notices the bid is cleared.
        assertNull(unit.bid)
    }

    @Test
    fun lossNoticeWithoutLoadedAdKeepsTheBid() {
        // Slot "empty" never loads, so there is no ad to notify, and the bid set by hand must
        // survive.
        val unit = bidUnit("empty")
        unit.bid = BidResponse(1.0)
        unit.sendLossNotice(AuctionNotice("AdMob", 1.0, 2))
        assertNotNull(unit.bid)
    }
}
