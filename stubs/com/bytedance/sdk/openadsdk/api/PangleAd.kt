// Stand-in for the Pangle SDK: a loaded ad, which keeps the win and loss notices it was sent, and
// the listener types that every format shares.
package com.bytedance.sdk.openadsdk.api

interface PAGClientBidding {
    fun win(price: Double?)
    fun loss(price: Double?, reason: String?, winBidder: String?)
}

abstract class PangleAd(val mediaExtraInfo: Map<String, Any>?) : PAGClientBidding {
    val notices = mutableListOf<String>()

    override fun win(price: Double?) {
        notices += "win $price"
    }

    override fun loss(price: Double?, reason: String?, winBidder: String?) {
        notices += "loss $price $reason $winBidder"
    }
}

interface PAGLoadListener<T> {
    fun onAdLoaded(ad: T?)
    fun onError(code: Int, message: String)
}

interface PAGAdInteractionListener {
    fun onAdShowed()
    fun onAdDismissed()
}
