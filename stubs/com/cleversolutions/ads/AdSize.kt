// Stand-in for the mediation SDK (the host): a banner size in dp.
package com.cleversolutions.ads

data class AdSize(val width: Int, val height: Int) {
    companion object {
        val MEDIUM_RECTANGLE = AdSize(300, 250)
    }
}
