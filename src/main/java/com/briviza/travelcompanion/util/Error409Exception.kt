/*
 * Singleton Throwable; callers can match it by identity or with an is check.
 */
package com.briviza.travelcompanion.util

object Error409Exception : Throwable()
