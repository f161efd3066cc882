/*
 * Signals that a flight search succeeded but no leg passed filtering.
 */
package com.briviza.travelcompanion.ui.addflight.bysearch

class NoResultsFoundException : IllegalStateException()
