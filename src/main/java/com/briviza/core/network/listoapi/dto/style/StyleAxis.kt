package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the axis of layout for the stack body container
 */
enum class StyleAxis {

    /**
     * Gson maps only these two wire strings, and anything else becomes null.
     */
    @SerializedName("horizontal")
    HORIZONTAL,

    @SerializedName("vertical")
    VERTICAL
}
