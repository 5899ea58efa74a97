/*
 * Feeds one event, one ad revenue event, a user property, an ad impression, two id lookups and a
 * consent string through the registered service, as a host app would. It then prints every line
 * FirebaseAnalytics wrote under its log tag. Starting the init provider is what puts the service
 * into PluginRegistry, so it must run before the registry is read. Nothing is asserted; the
 * printout is the result.
 */
package com.prilaren.firebase.plugin

import android.os.Bundle
import com.adsdk.android.ads.OxAdSdkManager
import com.adsdk.android.ads.plugin.PluginRegistry
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The host's part, under Robolectric: `mvn -B test -Dtest=HostExample` prints what the Firebase stand-in recorded. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        Robolectric.setupContentProvider(OxFirebasePluginInitProvider::class.java)
        val service = PluginRegistry.firebaseAnalyticsService!!
        val context = RuntimeEnvironment.getApplication()
        // Set before the revenue event, so that Ad_Impression_Revenue is also logged as
        // ad_impression.
        OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent = true

        service.trackEvent(context, "level_up", Bundle().apply { putInt("level", 2) })
        val revenue = Bundle().apply {
            putDouble("aro_revenue", 0.0125)
            putString("networkName", "ExampleNetwork")
            putString("adformat", "BANNER")
            putString("adUnitIdentifier", "home_banner")
            putString("ad_platform", "ExampleMediation")
        }
        service.trackEvent(context, "Ad_Impression_Revenue", revenue)
        service.setUserProperty(context, "favorite_food", "pizza")
        service.logFirebaseAdImp(context, revenue)
        val firstId = service.getFirebaseId(context)
        // Running the main looper's queued work between the two lookups lets the printout compare
        // the first answer with a later one.
        ShadowLooper.idleMainLooper()
        val secondId = service.getFirebaseId(context)
        val tcString = TCStringEncoder.newBuilder().version(2).tcfPolicyVersion(4)
            .addPubPurposesConsent(1).addPubPurposesConsent(7).encode()
        OxFirebasePlugin.logTCFConsent(context, tcString)

        ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).forEach { println(it.msg) }
        println("Firebase id: first call '$firstId', after the lookup '$secondId'")
    }
}
