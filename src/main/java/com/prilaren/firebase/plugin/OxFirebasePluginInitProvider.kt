/*
 * Registers a FirebaseAnalyticsServiceImpl with the ad SDK's PluginRegistry when the SDK asks this
 * provider to register plugins.
 */
package com.prilaren.firebase.plugin

import com.adsdk.android.ads.plugin.PluginInitializerProvider
import com.adsdk.android.ads.plugin.PluginRegistry

class OxFirebasePluginInitProvider : PluginInitializerProvider() {
    override fun registerPlugins() {
        PluginRegistry.registerFirebaseAnalyticsService(FirebaseAnalyticsServiceImpl())
    }
}
