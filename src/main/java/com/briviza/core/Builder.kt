package com.briviza.core

/**
 * Builds a value. Covariant in O, so a Builder<Sub> can stand in for a Builder<Super>.
 */
interface Builder<out O> {
    fun build(): O
}
