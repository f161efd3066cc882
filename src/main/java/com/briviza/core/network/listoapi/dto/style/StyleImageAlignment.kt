/*
 * Maps the server's lowercase image-alignment strings onto constants; Gson matches the
 * SerializedName text exactly, so casing must agree.
 */
package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the image alignment
 */
enum class StyleImageAlignment {
    @SerializedName("center")
    CENTER,

    @SerializedName("left")
    LEFT,

    @SerializedName("right")
    RIGHT,

    @SerializedName("top")
    TOP,

    @SerializedName("bottom")
    BOTTOM
}
