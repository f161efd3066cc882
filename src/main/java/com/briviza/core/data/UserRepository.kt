/*
 * Returns an identifier kept in preferences, creating and storing a random UUID the first time
 * none is saved, so later reads return the same value.
 */
package com.briviza.core.data

import com.briviza.core.preferences.IPreferencesManager
import com.briviza.core.preferences.PreferencesManager
import java.util.UUID
import org.koin.java.KoinJavaComponent

class UserRepository {

  private val preferencesRepository: IPreferencesManager by KoinJavaComponent.inject(IPreferencesManager::class.java)

  val uuid: String get() {
    var uuid = preferencesRepository.getValue(PreferencesManager.Key.KEY_UUID.name)
    // An empty stored value is treated as absent and replaced.
    if (uuid.isEmpty()) {
      uuid = UUID.randomUUID().toString()
      preferencesRepository.setValue(PreferencesManager.Key.KEY_UUID.name, uuid)
    }
    return uuid
  }
}
