/*
 * Holds an aircraft code and display name as a mutable, serializable pair.
 */
package com.briviza.travelcompanion.domain.entity

import java.io.Serializable

class AircraftModel(
    var code: String = "",
    var name: String = ""
) : Serializable
