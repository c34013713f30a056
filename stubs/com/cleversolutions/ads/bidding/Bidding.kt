// Stand-in for the mediation SDK (the host): a network's bidding unit and what an auction sends it.
// The unit records its bid or the error, for the host's auction to read.
package com.cleversolutions.ads.bidding

import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject

/** The host's request for a bid; the adapter reads none of it. */
class BidRequest

class BidResponse(val price: Double)

class BiddingError(val code: Int, val message: String, val response: JSONObject?) {
    constructor(message: String) : this(0, message, null)
}

interface BiddingResponseListener {
    fun onBidResponse(response: JSONObject)
    fun onBidRequestFailed(error: BiddingError)
}

class AuctionNotice(val network: String, val price: Double, val reason: Int)

abstract class BiddingUnit(val type: Int, val data: MediationInfo) {
    var agent: MediationAgent? = null
        private set
    var bid: BidResponse? = null
    var priceAccuracy = 0
    /** The price of this unit's last bid. */
    var lastPrice = 0.0
        private set
    var error: BiddingError? = null
        private set

    abstract fun initAgent(): MediationAgent
    abstract fun bid(request: BidRequest)
    abstract fun sendWinNotice(nextPrice: Double, listener: BiddingResponseListener)
    abstract fun sendLossNotice(notice: AuctionNotice)

    open fun isAdCached() = bid != null

    fun initAgentOnBidRequest(agent: MediationAgent) {
        this.agent = agent
        error = null
    }

    fun setSelfLoadListenerFor(agent: MediationAgent) {
        agent.loadListener = this
    }

    /** The agent loaded: the bid is set. */
    open fun onLoaded(agent: MediationAgent) {
        bid?.let { lastPrice = it.price }
    }

    fun onBidRequestFailed(message: String) = onBidRequestFailed(BiddingError(message))

    fun onBidRequestFailed(error: BiddingError) {
        bid = null
        this.error = error
    }

    fun resetBid() {
        bid = null
    }
}
