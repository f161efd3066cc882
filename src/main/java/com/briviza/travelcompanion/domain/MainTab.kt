/*
 * Lists the two tabs that a ChangeMainTabEvent can select.
 */
package com.briviza.travelcompanion.domain

enum class MainTab {
    TRAVEL,
    TRIPS
}
