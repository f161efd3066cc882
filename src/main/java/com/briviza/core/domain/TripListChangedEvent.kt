/*
 * Empty class with no fields or behaviour, so only its type carries meaning.
 */
package com.briviza.core.domain

class TripListChangedEvent
