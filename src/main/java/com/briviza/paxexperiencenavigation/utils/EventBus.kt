/*
 * Holds a list of listeners and applies a caller-supplied action to each of them. With
 * notifyOnSubscribe, a listener added later is given the most recent action at once.
 */
package com.briviza.paxexperiencenavigation.utils

import java.util.concurrent.CopyOnWriteArrayList

class EventBus<T>(threadSafe: Boolean = false, private val notifyOnSubscribe: Boolean = false) {

    /**
     * CopyOnWriteArrayList lets a notify loop continue while other threads add or remove
     * listeners.
     */
    private val listenerList: MutableList<T> = if (threadSafe) CopyOnWriteArrayList() else mutableListOf()

    fun addListener(listener: T) {
        // A listener that is already in the list (compared by equals) is neither added again nor
        // replayed to. If notify has never been called, there is nothing to replay.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
            if (notifyOnSubscribe) {
                lastNotifyAction?.invoke(listener)
            }
        }
    }

    fun removeListener(listener: T) {
        listenerList.remove(listener)
    }

    private var lastNotifyAction: ((T) -> Unit)? = null

    fun notify(notifyAction: (T) -> Unit) {
        lastNotifyAction = notifyAction
        listenerList.forEach { listener -> notifyAction(listener) }
    }
}
