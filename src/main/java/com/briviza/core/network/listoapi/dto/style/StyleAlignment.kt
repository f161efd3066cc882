package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the layout characteristic for the stack body container
 */
enum class StyleAlignment {
    /**
     * Only these exact lowercase strings are recognized. Gson turns any other value into null.
     */
    @SerializedName("fill")
    FILL,

    @SerializedName("top")
    TOP,

    @SerializedName("center")
    CENTER,

    @SerializedName("bottom")
    BOTTOM,

    @SerializedName("leading")
    LEADING,

    @SerializedName("trailing")
    TRAILING
}
