/*
 * Singleton Throwable, so every throw shares one instance and its initial stack trace.
 */
package com.briviza.travelcompanion.util

object Error400Exception : Throwable()
