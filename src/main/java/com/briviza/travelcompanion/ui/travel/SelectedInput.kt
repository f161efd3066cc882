package com.briviza.travelcompanion.ui.travel

/**
 * An enum containing the possible input related to an airport
 */
enum class SelectedInput {
    /**
     * As enum constants these are Serializable, which lets navigation arguments store them in a
     * Bundle.
     */
    ORIGIN, DESTINATION
}
