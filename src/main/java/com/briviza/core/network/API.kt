package com.briviza.core.network

/**
 * Marker for the Retrofit interfaces that the API clients call.
 */
interface API
