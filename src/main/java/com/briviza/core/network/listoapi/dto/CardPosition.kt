/*
 * Places a card on an axis relative to the cards before and after it, either of which may be null.
 */
package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

data class CardPosition(
    @SerializedName("axis") val axis: String,
    @SerializedName("cardBefore") val cardBefore: String?,
    @SerializedName("cardAfter") val cardAfter: String?,
)
