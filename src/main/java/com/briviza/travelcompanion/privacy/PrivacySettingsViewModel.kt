/*
 * Reads the analytics flag from the preferences manager. On write, it stores the flag and then
 * applies it to Firebase Analytics, Crashlytics and Messaging.
 */
package com.briviza.travelcompanion.privacy

import android.app.Application

import androidx.lifecycle.ViewModel

import com.briviza.core.preferences.IPreferencesManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

class PrivacySettingsViewModel(
    private val preferencesManager: IPreferencesManager,
    private val context: Application
) : ViewModel() {

    fun areAnalyticsEnabled(): Boolean = preferencesManager.areAnalyticsEnabled()

    fun setAnalyticsEnabled(enabled: Boolean) {
        preferencesManager.setAnalyticsEnabled(enabled)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val crashlytics = FirebaseCrashlytics.getInstance()
        val firebaseMessaging = FirebaseMessaging.getInstance()

        // On opt-out, drop the messaging token and collected analytics data
        if (!enabled) {
            firebaseMessaging.deleteToken()
            firebaseAnalytics.resetAnalyticsData()
        }
        // These three flags follow enabled in both directions, so opting back in restores
        // auto-init and collection, while the token deletion and data reset above happen only on
        // opt-out.
        firebaseMessaging.isAutoInitEnabled = enabled
        crashlytics.setCrashlyticsCollectionEnabled(enabled)
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
    }
}
