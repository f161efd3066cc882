/*
 * Merges two LiveData sources into one that emits the pair of their latest values.
 */
package com.briviza.core.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import kotlin.Pair

object DataUtils {
    fun <A, B> observeLiveDataPair(
        liveDataA: LiveData<A>,
        liveDataB: LiveData<B>
    ): LiveData<Pair<A, B>> {
        val data = MediatorLiveData<Pair<A, B>>()

        var lastA: A? = null
        var lastB: B? = null

        // Emits only once both sides hold a non-null value. A later null keeps the previous pair.
        // The local copies let the captured vars smart-cast.
        fun update() {
            val localLastA = lastA
            val localLastB = lastB
            if (localLastA != null && localLastB != null)
                data.value = Pair(localLastA, localLastB)
        }

        data.addSource(liveDataA) {
            lastA = it
            update()
        }
        data.addSource(liveDataB) {
            lastB = it
            update()
        }

        return data
    }
}
