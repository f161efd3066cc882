/*
 * Stores one nullable timeline response name in the supplied SharedPreferences. The key is the
 * name of a private enum constant, so it cannot clash with keys written from outside this class.
 */
package com.briviza.paxexperiencenavigation.data.preference

import android.content.SharedPreferences

class TimelinePreferencesManager(private val sharedPreferences: SharedPreferences) :
    ITimelinePreferencesManager {

    /**
     * Reads return null until a name is stored. Assigning null removes the entry through
     * putString, so later reads return null again.
     */
    override var timelineResponseName: String?
        get() = sharedPreferences.getString(Key.KEY_TIMELINE_RESPONSE_NAME.name, null)
        set(responseName) {
            sharedPreferences.edit().let { editor ->
                editor.putString(Key.KEY_TIMELINE_RESPONSE_NAME.name, responseName)
                editor.commit()
                editor.apply()
            }
        }

    private enum class Key {
        KEY_TIMELINE_RESPONSE_NAME
    }
}
