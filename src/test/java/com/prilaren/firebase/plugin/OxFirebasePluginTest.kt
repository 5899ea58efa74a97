/*
 * Each test starts the plug-in through its init provider, takes the service from PluginRegistry
 * and calls it. It then checks the exact lines FirebaseAnalytics logged under its tag, or the
 * value kept in SharedPreferences. The log is the shared record: every FirebaseAnalytics call
 * writes one line, so a list of lines shows both which calls Firebase saw and in what order.
 * Consent is tested through OxFirebasePlugin.logTCFConsent with TC strings built by the encoder.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle
import com.adsdk.android.ads.OxAdSdkManager
import com.adsdk.android.ads.plugin.FirebaseAnalyticsService
import com.adsdk.android.ads.plugin.PluginRegistry
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.encoder.TCStringEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OxFirebasePluginTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /** Starts the plug-in as the host app does and takes its service from the registry. */
    private fun service(): FirebaseAnalyticsService {
        // Creating the provider runs its onCreate, which calls registerPlugins; the registry is
        // filled only after that, which the !! on the next line relies on.
        Robolectric.setupContentProvider(OxFirebasePluginInitProvider::class.java)
        return PluginRegistry.firebaseAnalyticsService!!
    }

    /**
     * The exact-list assertions below need this list to hold only the current test's lines.
     */
    private fun recorded() = ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).map { it.msg }

    private fun tcString(policyVersion: Int, vararg pubPurposes: Int) =
        TCStringEncoder.newBuilder().version(2).tcfPolicyVersion(policyVersion)
            .apply { pubPurposes.forEach { addPubPurposesConsent(it) } }.encode()

    @Test
    fun startRegistersANewServiceImpl() {
        val before = PluginRegistry.firebaseAnalyticsService
        val started = service()
        assertTrue(started is FirebaseAnalyticsServiceImpl)
        // before is null or an earlier registration; either way the started service must be a
        // different object.
        assertNotSame(before, started)
    }

    @Test
    fun trackEventLogsTheEventWithItsParams() {
        service().trackEvent(context, "level_up", Bundle().apply { putInt("level", 2) })
        assertEquals(listOf("logEvent level_up Bundle[{level=2}]"), recorded())
    }

    @Test
    fun adImpressionRevenueIsAlsoLoggedAsAdImpressionWhenTheFlagIsOn() {
        val params = Bundle().apply {
            putDouble("aro_revenue", 0.5)
            putString("networkName", "net")
            putString("adformat", "BANNER")
            putString("adUnitIdentifier", "unit")
            putString("ad_platform", "platform")
        }
        val service = service()
        OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent = true
        service.trackEvent(context, "Ad_Impression_Revenue", params)
        assertEquals(
            "logEvent ad_impression Bundle[{ad_unit_name=unit, value=0.5, ad_format=BANNER, currency=USD, ad_source=net, ad_platform=platform}]",
            recorded()[1],
        )
        service.trackEvent(context, "Other_Event", params)
        OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent = false
        service.trackEvent(context, "Ad_Impression_Revenue", params)
        // The first call gives 2 lines, Other_Event gives 1, and the revenue event with the flag
        // off gives 1, so 4 in all.
        assertEquals(4, recorded().size)
    }

    @Test
    fun setUserPropertyReachesFirebase() {
        service().setUserProperty(context, "favorite_food", "pizza")
        assertEquals(listOf("setUserProperty favorite_food=pizza"), recorded())
    }

    @Test
    fun firebaseIdIsLookedUpOnceAndKept() {
        val service = service()
        // The first call must return an empty string. The id reaches the preferences only after
        // the main looper runs, and a later call must return that kept value.
        assertEquals("", service.getFirebaseId(context))
        ShadowLooper.idleMainLooper()
        val kept = context.getSharedPreferences("PrilaRen_Firebase_key_values", Context.MODE_PRIVATE).getString("firebase_id", "")!!
        assertTrue(kept.isNotEmpty())
        assertEquals(kept, service.getFirebaseId(context))
    }

    @Test
    fun tcfConsentFollowsThePublisherPurposes() {
        // Purposes 1 and 3 under policy 4 grant only the two storage types; adding 4 and 7 grants
        // all four.
        OxFirebasePlugin.logTCFConsent(context, tcString(4, 1, 3))
        OxFirebasePlugin.logTCFConsent(context, tcString(4, 1, 3, 4, 7))
        // Below policy version 4 AD_USER_DATA keeps the status it had.
        OxFirebasePlugin.logTCFConsent(context, tcString(2))
        OxFirebasePlugin.logTCFConsent(context, "not a TC string")
        // The third line comes from the policy-2 string with no purposes: both storage types go
        // DENIED, while AD_USER_DATA stays GRANTED because setConsent merges into the map it
        // keeps. The unreadable string adds no line, so exactly three are expected.
        assertEquals(
            listOf(
                "setConsent {ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=DENIED, AD_PERSONALIZATION=DENIED}",
                "setConsent {ANALYTICS_STORAGE=GRANTED, AD_STORAGE=GRANTED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=GRANTED}",
                "setConsent {ANALYTICS_STORAGE=DENIED, AD_STORAGE=DENIED, AD_USER_DATA=GRANTED, AD_PERSONALIZATION=DENIED}",
            ),
            recorded(),
        )
    }

    @Test
    fun missingContextOrNameFailsAsTheCodeSays() {
        val service = service()
        // A null context makes trackEvent log nothing. setUserProperty, however, throws
        // NullPointerException for a null context or a null name.
        service.trackEvent(null, "level_up", null)
        assertEquals(emptyList<String>(), recorded())
        assertThrows(NullPointerException::class.java) { service.setUserProperty(null, "favorite_food", "pizza") }
        assertThrows(NullPointerException::class.java) { service.setUserProperty(context, null, "pizza") }
    }
}
