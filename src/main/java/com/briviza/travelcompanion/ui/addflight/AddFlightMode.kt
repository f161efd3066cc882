/*
 * Ways the add-flight flow can start: user choice or one direct method.
 */
package com.briviza.travelcompanion.ui.addflight

enum class AddFlightMode { LET_USER_CHOOSE, BY_SEARCH, BY_NUMBER, BY_SCAN }
