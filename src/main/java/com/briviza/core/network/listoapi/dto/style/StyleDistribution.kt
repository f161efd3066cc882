package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the stack body container distribution characteristic, or the stack
 * button distribution characteristic
 */
enum class StyleDistribution {
    /**
     * Gson matches names exactly, so a change of case or a missing hyphen, as in "fillEqually",
     * yields null.
     */
    @SerializedName("fill")
    FILL,

    @SerializedName("fill-equally")
    FILL_EQUALLY,

    @SerializedName("fill-proportionally")
    FILL_PROPORTIONALLY,

    @SerializedName("equal-spacing")
    EQUAL_SPACING,

    @SerializedName("equal-centering")
    EQUAL_CENTERING
}
