/*
 * Gives bidding code the loaded Pangle ad and its client bidding handle.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.api.PAGClientBidding
import com.bytedance.sdk.openadsdk.api.PangleAd

interface PangleAdProvider {
    fun getAd(): PangleAd?
    fun getClientBidding(): PAGClientBidding?
}
