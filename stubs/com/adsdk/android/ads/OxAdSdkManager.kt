// Stand-in for the ad SDK that loads this plug-in (the host, not served): only what the plug-in and the host's part call.
package com.adsdk.android.ads

class OxAdSdkManager private constructor() {
    /** Off by default; the host turns it on to have Ad_Impression_Revenue also logged as Firebase's ad_impression. */
    var isLogFirebaseAdImpressionEvent = false

    companion object {
        private val instance = OxAdSdkManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
