/*
 * Bridges ad SDK calls to Firebase Analytics by forwarding custom events and user properties,
 * rebuilding ad revenue params as the standard ad impression event, and turning an IAB TCF consent
 * string into Firebase consent settings. trackEvent can route into logFirebaseAdImp when the SDK
 * manager flag is on. The app instance id is fetched asynchronously and cached through
 * OxFirebasePreferenceManager, which getFirebaseId reads first. Most entry points catch and log
 * their own exceptions, but setUserProperty does not.
 */
package com.prilaren.firebase.plugin

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.adsdk.android.ads.OxAdSdkManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import com.iabtcf.utils.IntIterable

object OxFirebasePlugin {
    /**
     * These are the keys read from the incoming params bundle, and logFirebaseAdImp copies their
     * values under Firebase's standard parameter names.
     */
    private const val PARAM_KEY_ARO_REVENUE = "aro_revenue"
    private const val PARAM_KEY_NETWORK_NAME = "networkName"
    private const val PARAM_KEY_AD_UNIT_IDENTIFIER = "adUnitIdentifier"
    private const val PARAM_KEY_ADFORMAT = "adformat"
    private const val PARAM_KEY_AD_PLATFORM = "ad_platform"
    private const val EVENT_AD_IMPRESSION_REVENUE = "Ad_Impression_Revenue"

    /**
     * Runs in the success callback of the id lookup and stores only non-null, non-empty ids, so a
     * blank result leaves getFirebaseId trying again on its next call.
     */
    private fun onFirebaseIdReceived(context: Context, firebaseId: String?){
        if(firebaseId != null &&  !TextUtils.isEmpty(firebaseId)){
            OxFirebasePreferenceManager.getInstance(context).setFirebaseId(firebaseId)
        }
    }

    fun logTCFConsent(context: Context?, tcString: String?) {
        try {
            Log.d("OxAdSdk", "logTCFConsent start")
            // A null or malformed string throws here and is caught below, so setConsent is not
            // called.
            val tcfData = TCString.decode(tcString, DecoderOption.LAZY)
            val tcfVersion: Int = tcfData.getTcfPolicyVersion()
            val params = mutableMapOf<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus>()
            // Both branches read publisher purpose consents, and only policy version 4 and above
            // set AD_USER_DATA, so older versions leave that type out. For example, consents {1,3}
            // on version 4 give analytics and ad storage GRANTED, ad user data DENIED because 7 is
            // missing, and ad personalization DENIED because 4 is missing.
            if (tcfVersion < 4) {
                val consents: IntIterable = tcfData.getPubPurposesConsent()
                params[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
                    if (consents.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                params[FirebaseAnalytics.ConsentType.AD_STORAGE] =
                    if (consents.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                params[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
                    if (consents.contains(3) and consents.contains(4)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            } else {
                val consents: IntIterable = tcfData.getPubPurposesConsent()
                params[FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE] =
                    if (consents.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                params[FirebaseAnalytics.ConsentType.AD_STORAGE] =
                    if (consents.contains(1)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                params[FirebaseAnalytics.ConsentType.AD_USER_DATA] =
                    if (consents.contains(1) and consents.contains(7)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
                params[FirebaseAnalytics.ConsentType.AD_PERSONALIZATION] =
                    if (consents.contains(3) and consents.contains(4)) FirebaseAnalytics.ConsentStatus.GRANTED else FirebaseAnalytics.ConsentStatus.DENIED
            }
            FirebaseAnalytics.getInstance(context!!).setConsent(params)

            Log.d("OxAdSdk", "logTCFConsent end")
        } catch (e: Exception) {
            Log.d("OxAdSdk", "logTCFConsent error: ${e.message}")
            e.printStackTrace()
        }
    }

    fun logFirebaseAdImp(context: Context?, params: Bundle?) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.AD_PLATFORM, params?.getString(PARAM_KEY_AD_PLATFORM))
                putString(FirebaseAnalytics.Param.AD_SOURCE, params?.getString(PARAM_KEY_NETWORK_NAME))
                putString(FirebaseAnalytics.Param.AD_FORMAT, params?.getString(PARAM_KEY_ADFORMAT))
                putString(FirebaseAnalytics.Param.AD_UNIT_NAME, params?.getString(PARAM_KEY_AD_UNIT_IDENTIFIER))
                // Bundle.getDouble yields 0.0 for a missing key, and the elvis covers a null
                // params bundle, so VALUE is always set.
                putDouble(FirebaseAnalytics.Param.VALUE, params?.getDouble(PARAM_KEY_ARO_REVENUE) ?: 0.0)
                putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            }
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, bundle)
        } catch (e: Throwable) {
            Log.d("onTrackEvent error: ", e.message.toString())
        }
    }

    fun setUserProperty(context: Context?, propertyName: String?, propertyValue: String?) {
        // This entry point has no try block, so a null context or property name throws a
        // NullPointerException to the caller.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
        firebaseAnalytics.setUserProperty(propertyName!!, propertyValue)
    }

    fun trackEvent(context: Context?, eventName: String?, params: Bundle?) {
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context!!)
            firebaseAnalytics.logEvent(eventName!!, params)
            // The raw event is logged first, so with the flag on an Ad_Impression_Revenue call
            // produces two Firebase events from the same params.
            if (OxAdSdkManager.getInstance().isLogFirebaseAdImpressionEvent && eventName == EVENT_AD_IMPRESSION_REVENUE) {
                logFirebaseAdImp(context, params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getFirebaseId(context: Context?): String{
        val firebaseId = OxFirebasePreferenceManager.getInstance(context).getFirebaseId()
        // A cached id is returned at once. Otherwise the lookup below runs asynchronously and this
        // call returns an empty string, and a later call returns the id once the callback has
        // stored it.
        if (!TextUtils.isEmpty(firebaseId)){
            return firebaseId
        }
        try {
            FirebaseAnalytics.getInstance(context!!).appInstanceId.addOnSuccessListener { firebaseId ->
                onFirebaseIdReceived(context, firebaseId)
            }
        } catch (e: Exception){
            e.printStackTrace()
        }

        return ""
    }


}
