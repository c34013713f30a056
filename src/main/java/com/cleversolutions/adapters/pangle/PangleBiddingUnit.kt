/*
 * Runs a Pangle bid for one ad type by loading a real ad through a matching agent and reading its
 * price from the ad's extra info. bid creates and starts the agent, and onLoaded turns the price
 * into a BidResponse. Win and loss notices then go to the ad's client bidding handle.
 */
package com.cleversolutions.adapters.pangle

import androidx.annotation.AnyThread
import com.cleversolutions.ads.bidding.AuctionNotice
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResponse
import com.cleversolutions.ads.bidding.BiddingError
import com.cleversolutions.ads.bidding.BiddingResponseListener
import com.cleversolutions.ads.bidding.BiddingUnit
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import java.util.Locale

class PangleBiddingUnit(
    type: Int, data: MediationInfo, private val slotId: String
) : BiddingUnit(type, data) {

    override fun isAdCached(): Boolean {
        // Counts as cached only when both the unit and its current agent report a cached ad.
        return super.isAdCached() && agent?.isAdCached() == true
    }

    /**
     * Relies on bid having set agent first; with no agent this throws.
     */
    override fun initAgent(): MediationAgent = agent!!

    override fun bid(request: BidRequest) {
        // Type 1 is banner, 2 interstitial, 4 rewarded
        val agent = when (type) {
            1 -> PangleBannerAgent(slotId)
            2 -> PangleInterstitialAgent(slotId)
            4 -> PangleRewardedAgent(slotId)
            else -> {
                onBidRequestFailed("Not supported format")
                return
            }
        }
        // The agent is attached and its load listener set before beginRequest, so load results
        // reach onLoaded.
        initAgentOnBidRequest(agent)
        setSelfLoadListenerFor(agent)
        agent.beginRequest()
    }

    override fun onLoaded(agent: MediationAgent) {
        // Callbacks from any agent other than the current one are ignored.
        if (this.agent != agent) return
        val adInfo = (agent as? PangleAdProvider)?.getAd()?.mediaExtraInfo
        if (adInfo == null) {
            onBidRequestFailed(BiddingError(0, "Loaded but ad info is null", null))
            return
        }
        val price = adInfo["price"] as? Number
        if (price == null) {
            onBidRequestFailed(BiddingError(0, "Loaded but price is null", null))
            return
        }
        var priceValue = price.toDouble()
        // A positive price is used as is with accuracy 1, so 1.5 bids 1.5. Otherwise the last
        // price is reused with accuracy 2, and if that is also zero or less the bid is 0.001.
        if (priceValue > 0.0) {
            priceAccuracy = 1
            bid = BidResponse(priceValue)
        } else {
            priceValue = lastPrice
            agent.warning("Loaded with unknown price")
            priceAccuracy = 2
            bid = BidResponse(if (priceValue > 0.0) priceValue else 0.001)
        }
        super.onLoaded(agent)
    }

    @AnyThread
    override fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener) {
        val bidding = (agent as? PangleAdProvider)?.getClientBidding()
        if (bidding == null) {
            listener.onBidRequestFailed(BiddingError("Bid client is null"))
        } else {
            bidding.win(nextPrice)
            listener.onBidResponse(JSONObject())
        }
    }

    override fun sendLossNotice(notice: AuctionNotice) {
        // With no client bidding handle the notice is dropped and resetBid is not called.
        val bidding = (agent as? PangleAdProvider)?.getClientBidding() ?: return
        val winBidder = when(notice.network) {
            "MAX", "AppLovin" -> "applovin"
            "Tapjoy" -> "tapjoy"
            "AdMob" -> "admob"
            "Facebook" -> "fan"
            "IronSource" -> "is"
            else -> notice.network.lowercase(Locale.ENGLISH)
        }
        // Reasons 102 and 103 both map to 102, and any other unlisted reason becomes 1. Unlisted
        // network names are lowercased.
        val reason = when (notice.reason) {
            2 -> "2"
            100 -> "100"
            102, 103 -> "102"
            else -> "1"
        }
        bidding.loss(notice.price, reason, winBidder)
        resetBid()
    }
}
