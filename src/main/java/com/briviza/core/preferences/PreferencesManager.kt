/*
 * Saves strings and two boolean flags in the given SharedPreferences. The flags are stored under
 * the enum constant names. Onboarding defaults to false and analytics to true until they are set.
 */
package com.briviza.core.preferences

import android.content.SharedPreferences

class PreferencesManager(private val sharedPreferences: SharedPreferences) : IPreferencesManager {

  enum class Key {
    KEY_TOKEN_QUICKET,
    KEY_TOKEN_PAX_EXPERIENCE,
    KEY_ONBOARDING_SHOWN,
    KEY_ANALYTICS_ENABLED,
    KEY_UUID
  }

  override fun setValue(key: String, value: String) {
    val edits = sharedPreferences.edit()
    edits.putString(key, value)
    // commit writes to storage synchronously before returning.
    edits.commit()
    edits.apply()
  }

  override fun getValue(key: String): String {
    // A missing key and an empty stored string both return "", so callers cannot tell them apart.
    return sharedPreferences.getString(key, null) ?: ""
  }

  override fun wasOnboardingShown(): Boolean {
    return sharedPreferences.getBoolean(Key.KEY_ONBOARDING_SHOWN.name, false)
  }

  override fun setOnboardingShown(shown: Boolean) {
    val edits = sharedPreferences.edit()
    edits.putBoolean(Key.KEY_ONBOARDING_SHOWN.name, shown)
    edits.commit()
    edits.apply()
  }

  override fun areAnalyticsEnabled(): Boolean {
    // With no stored value, analytics count as enabled.
    return sharedPreferences.getBoolean(Key.KEY_ANALYTICS_ENABLED.name, true)
  }

  override fun setAnalyticsEnabled(enabled: Boolean) {
    val edits = sharedPreferences.edit()
    edits.putBoolean(Key.KEY_ANALYTICS_ENABLED.name, enabled)
    edits.commit()
    edits.apply()
  }
}
