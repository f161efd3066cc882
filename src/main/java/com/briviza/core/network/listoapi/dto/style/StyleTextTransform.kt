package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the text transformation to apply to the content
 */
enum class StyleTextTransform {
    /**
     * An explicit "none" parses to NONE, while an unknown string gives null instead.
     */
    @SerializedName("none")
    NONE,

    @SerializedName("uppercase")
    UPPERCASE,

    @SerializedName("lowercase")
    LOWERCASE
}
