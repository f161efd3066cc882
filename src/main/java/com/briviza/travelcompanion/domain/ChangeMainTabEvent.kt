/*
 * Event carrying the MainTab that should become selected.
 */
package com.briviza.travelcompanion.domain

data class ChangeMainTabEvent(val tab: MainTab)
