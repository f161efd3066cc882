/*
 * Maps the server's text-decoration strings onto constants; none arrives as its own value, NONE.
 */
package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies a text decoration
 */
enum class StyleTextDecoration {
    @SerializedName("none")
    NONE,

    @SerializedName("underline")
    UNDERLINE,

    @SerializedName("strike")
    STRIKE
}
