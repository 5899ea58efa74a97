// Stand-in for the plug-in API of the ad SDK that loads this plug-in (the host, not served): only what the plug-in and the host's part call.
package com.adsdk.android.ads.plugin

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

interface FirebaseAnalyticsService {
    fun trackEvent(context: Context?, eventName: String, params: Bundle?)
    fun setUserProperty(context: Context?, propertyName: String?, propertyValue: String?)
    fun logFirebaseAdImp(context: Context?, params: Bundle?)
    fun getFirebaseId(context: Context?): String
}

/** Android creates a plug-in's provider as the app starts; the plug-in registers its services then. */
abstract class PluginInitializerProvider : ContentProvider() {
    abstract fun registerPlugins()

    override fun onCreate(): Boolean {
        registerPlugins()
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
}

object PluginRegistry {
    /** The service registered last; the host reaches the plug-in through it. */
    var firebaseAnalyticsService: FirebaseAnalyticsService? = null
        private set

    fun registerFirebaseAnalyticsService(service: FirebaseAnalyticsService) {
        firebaseAnalyticsService = service
    }
}
