package com.briviza.core.utils

/**
 * Keeps the lower 16 bits, the range Android accepts for permission request codes.
 */
fun Int.trimTo16Bit(): Int = this and 0xFFFF
