package com.briviza.paxexperiencenavigation.ui.render

/**
 * Listener notified of the state changes of a view.
 */
interface ViewStateListener {
    /**
     * Possible states of the view.
     */
    enum class State {
        /**
         * These two states are the only values a listener receives.
         */
        VISIBLE,
        HIDDEN
    }

    /**
     * Notify the listener of the newly supplied state of the view
     *
     * @param state new state set for the view
     */
    fun onViewStateChanged(state: State)
}
