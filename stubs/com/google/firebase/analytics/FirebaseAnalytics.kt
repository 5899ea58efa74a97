// Stand-in for Firebase Analytics, which no reachable registry serves: only the members this plug-in calls.
// Each call is recorded as one Log line under TAG, as the real library logs to logcat.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.EnumMap
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {
    enum class ConsentType { ANALYTICS_STORAGE, AD_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    enum class ConsentStatus { GRANTED, DENIED }

    object Event {
        const val AD_IMPRESSION = "ad_impression"
    }

    object Param {
        const val AD_PLATFORM = "ad_platform"
        const val AD_SOURCE = "ad_source"
        const val AD_FORMAT = "ad_format"
        const val AD_UNIT_NAME = "ad_unit_name"
        const val VALUE = "value"
        const val CURRENCY = "currency"
    }

    private val consent = EnumMap<ConsentType, ConsentStatus>(ConsentType::class.java)

    fun logEvent(name: String, params: Bundle?) {
        Log.i(TAG, "logEvent $name $params")
    }

    fun setUserProperty(name: String, value: String?) {
        Log.i(TAG, "setUserProperty $name=$value")
    }

    /** Types not in the map keep their earlier status. */
    @Synchronized
    fun setConsent(consentSettings: Map<ConsentType, ConsentStatus>) {
        consent.putAll(consentSettings)
        Log.i(TAG, "setConsent $consent")
    }

    /** An id made once for the app and kept in its preferences; success listeners run on the main thread. */
    val appInstanceId: Task<String>
        get() {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val id = prefs.getString(KEY_ID, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_ID, it).apply() }
            return Tasks.forResult(id)
        }

    companion object {
        const val TAG = "FA"
        private const val PREFS = "firebase_analytics"
        private const val KEY_ID = "app_instance_id"

        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics(context.applicationContext).also { instance = it } }
    }
}
