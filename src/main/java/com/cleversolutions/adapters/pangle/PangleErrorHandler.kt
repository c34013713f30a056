/*
 * Extension helpers that turn Pangle load errors into agent load failures.
 */
package com.cleversolutions.adapters.pangle

import androidx.annotation.AnyThread
import com.cleversolutions.ads.mediation.MediationAgent

@AnyThread
fun MediationAgent.reportInstanceLost() {
    onAdFailedToLoad("Loaded but instance is lost")
}

/**
 * Maps Pangle load error codes to mediation load failures.
 */
@AnyThread
fun MediationAgent.reportError(code: Int, message: String) {
    // The ranges exclude their upper end, so -2 hits the connection branch and -3 down to -10 get
    // category 6. Unlisted codes add the code to the message.
    when (code) {
        -16, 20001 -> onAdFailedToLoad(message, 3)
        -11 -> onAdFailedToLoad(message, 1001, 1f)
        -2, 601, 602 -> onAdFailedToLoad("No connection", 2)
        10000 -> onAdFailedToLoad("Not initialized")
        in 40000 until 40035,
        in -10 until -2,
        in 101 until 110 -> onAdFailedToLoad(message, 6)
        else -> onAdFailedToLoad("$message Code: $code")
    }
}
