/*
 * Pairs one header with its items, the unit the sectioned adapter flattens.
 */
package com.briviza.core.ui.adapter.section

data class RecyclerSection<H : Any, I>(
    val header: H,
    val items: List<I>
)
