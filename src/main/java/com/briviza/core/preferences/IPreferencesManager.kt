package com.briviza.core.preferences

/**
 * getValue returns a non-null String. In PreferencesManager an absent key and an empty stored
 * value both read as "".
 */
interface IPreferencesManager {

  /**
   * Set value in SharedPreference.
   * @param key the value key.
   * @param value the value will be setted.
   */
  fun setValue(key: String, value: String)

  /**
   * Get value in SharedPreference.
   * @param key the value key.
   * @return in string.
   */
  fun getValue(key: String): String

  /**
   * Get if Onboarding screens have been shown
   * @return true if onboarding was shown
   */
  fun wasOnboardingShown(): Boolean

  /**
   * Set if Onboarding screens have been shown
   * @param shown set to true if onboarding was shown
   */
  fun setOnboardingShown(shown: Boolean)

  /**
   * Get if analytics are enabled inside the app
   * @return true if analytics are enabled
   */
  fun areAnalyticsEnabled(): Boolean

  /**
   * Set if analytics are enabled inside the app
   * @param enabled set to true if analytics are enabled
   */
  fun setAnalyticsEnabled(enabled: Boolean)
}
