/*
 * Holds the timeline response name read from the preferences manager, exposes it as LiveData for
 * the screen, and writes user edits back so the LiveData and the stored preference stay equal.
 */
package com.briviza.travelcompanion.ui.changeendpoint

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.briviza.paxexperiencenavigation.data.preference.ITimelinePreferencesManager

import org.koin.java.KoinJavaComponent

class ChangeResponseNameViewModel : ViewModel() {
  private val timelinePreferencesManager: ITimelinePreferencesManager by KoinJavaComponent.inject(ITimelinePreferencesManager::class.java)
  private val _responseName = MutableLiveData<String>()

  /**
   * Runs at construction, so the preference is read once when the view model is created.
   */
  init {
    _responseName.value = timelinePreferencesManager.timelineResponseName
  }

  val responseName: LiveData<String> get() = _responseName

  fun onResponseNameInputChanged(responseName: String) {
    // Blank input, whether empty or only spaces, clears the stored name to null rather than saving
    // whitespace. Any other input is trimmed before both the LiveData and the preference receive
    // it.
    if (responseName.isBlank()) {
      _responseName.value = null
      timelinePreferencesManager.timelineResponseName = null
    } else {
      val trimmedResponseName = responseName.trim()
      _responseName.value = trimmedResponseName
      timelinePreferencesManager.timelineResponseName = trimmedResponseName
    }
  }
}
