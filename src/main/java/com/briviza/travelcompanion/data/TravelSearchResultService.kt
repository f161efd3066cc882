/*
 * Keeps one list of travel routes in memory: routes stores it, and reading routes before any
 * assignment throws IllegalArgumentException.
 */
package com.briviza.travelcompanion.data

import com.briviza.travelcompanion.domain.entity.TravelRoute

class TravelSearchResultService {

    var routes: List<TravelRoute>
        get() {
            return travelRoutes ?: throw IllegalArgumentException("Rotes is null!")
        }
        set(value) {
            travelRoutes = value
        }

    private var travelRoutes: List<TravelRoute>? = null
}
