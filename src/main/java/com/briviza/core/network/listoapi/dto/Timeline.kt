/*
 * Every property has a default, so a Timeline built with no arguments has an empty overview and no
 * cards.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class Timeline(
    @SerializedName("overview") val overview: TimelineOverview = TimelineOverview.EMPTY,
    @SerializedName("cards") val cards: List<Card> = emptyList(),
)
