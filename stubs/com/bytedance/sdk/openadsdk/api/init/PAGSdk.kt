// Stand-in for the Pangle SDK: its start and config, and the fills that it serves ads from.
// A slot serves an ad only after a caller gave it a fill (the extras the ad carries, such as
// "price" and "tag_id"); other slots answer no fill, and every slot answers not initialized
// before a successful init.
package com.bytedance.sdk.openadsdk.api.init

import android.content.Context
import com.bytedance.sdk.openadsdk.api.PAGLoadListener
import com.bytedance.sdk.openadsdk.api.PangleAd

data class PAGConfig(
    val appId: String = "",
    val debugLog: Boolean = false,
    val supportMultiProcess: Boolean = false,
    val childDirected: Int? = null,
    val gdprConsent: Int? = null,
    val doNotSell: Int? = null
) {
    class Builder {
        private var config = PAGConfig()
        fun appId(appId: String) = apply { config = config.copy(appId = appId) }
        fun debugLog(debugLog: Boolean) = apply { config = config.copy(debugLog = debugLog) }
        fun supportMultiProcess(support: Boolean) = apply { config = config.copy(supportMultiProcess = support) }
        fun setChildDirected(value: Int) = apply { config = config.copy(childDirected = value) }
        fun setGDPRConsent(value: Int) = apply { config = config.copy(gdprConsent = value) }
        fun setDoNotSell(value: Int) = apply { config = config.copy(doNotSell = value) }
        fun build() = config
    }
}

object PAGSdk {
    interface PAGInitCallback {
        fun success()
        fun fail(code: Int, message: String?)
    }

    /** The extras of the ad that each slot serves, null for an ad without extras. */
    val fills = HashMap<String, Map<String, Any>?>()
    var config: PAGConfig? = null
        private set
    lateinit var context: Context
        private set
    private var initialized = false

    fun getSDKVersion() = "4.9.0.8"

    fun init(context: Context, config: PAGConfig, callback: PAGInitCallback) {
        this.context = context
        this.config = config
        initialized = config.appId.isNotEmpty()
        if (initialized) callback.success() else callback.fail(4000, "App id is empty")
    }

    internal fun <T : PangleAd> load(slotId: String, listener: PAGLoadListener<T>, create: (Map<String, Any>?) -> T) {
        when {
            !initialized -> listener.onError(10000, "Not initialized")
            !fills.containsKey(slotId) -> listener.onError(20001, "No fill")
            else -> listener.onAdLoaded(create(fills[slotId]))
        }
    }
}
