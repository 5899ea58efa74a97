/*
 * Implements the ad SDK's FirebaseAnalyticsService by forwarding each call unchanged to
 * OxFirebasePlugin, so this class holds no state and all logic, error handling and caching live
 * there.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle

import com.adsdk.android.ads.plugin.FirebaseAnalyticsService

class FirebaseAnalyticsServiceImpl : FirebaseAnalyticsService {

    override fun trackEvent(context: Context?, eventName: String, params: Bundle?) {
        OxFirebasePlugin.trackEvent(context, eventName, params)
    }

    override fun setUserProperty(context: Context?, propertyName: String?, propertyValue: String?) {
        OxFirebasePlugin.setUserProperty(context, propertyName, propertyValue)
    }

    override fun logFirebaseAdImp(context: Context?, params: Bundle?) {
        OxFirebasePlugin.logFirebaseAdImp(context, params)
    }

    /**
     * Can return an empty string until an earlier call's asynchronous id lookup has finished and
     * been cached.
     */
    override fun getFirebaseId(context: Context?): String {
        return OxFirebasePlugin.getFirebaseId(context)
    }

}
