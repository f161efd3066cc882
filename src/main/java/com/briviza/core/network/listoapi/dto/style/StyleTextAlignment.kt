package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the alignment characteristic for a text view
 */
enum class StyleTextAlignment {
    /**
     * Wire values are lowercase, so "justified" maps to JUSTIFIED and unmatched strings
     * deserialize to null.
     */
    @SerializedName("left")
    LEFT,

    @SerializedName("center")
    CENTER,

    @SerializedName("right")
    RIGHT,

    @SerializedName("justified")
    JUSTIFIED,

    @SerializedName("natural")
    NATURAL
}
