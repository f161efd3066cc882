package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the full screen video mode
 */
enum class StyleFullscreenVideoMode {
    /**
     * The server sends this setting as a string rather than a boolean.
     */
    @SerializedName("enabled")
    ENABLED,

    @SerializedName("disabled")
    DISABLED
}
