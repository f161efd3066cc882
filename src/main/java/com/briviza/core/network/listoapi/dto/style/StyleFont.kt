package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies a font style
 *
 * @property weight the font weight
 * @property size font size
 */
data class StyleFont(
    val weight: FontWeight = FontWeight.REGULAR,
    val size: Float = 0f
) {
    /**
     * Specifies the font weight
     */
    enum class FontWeight {
        /**
         * An unrecognized weight string makes Gson write null into weight, replacing the REGULAR
         * default rather than falling back to it.
         */
        @SerializedName("regular")
        REGULAR,

        @SerializedName("medium")
        MEDIUM,

        @SerializedName("semibold")
        SEMIBOLD,

        @SerializedName("bold")
        BOLD,

        @SerializedName("heavy")
        HEAVY,

        @SerializedName("italic")
        ITALIC
    }
}
