/*
 * Maps the server's content-mode strings onto constants through SerializedName; the scale values
 * use hyphens, so scale-aspect-fit becomes SCALE_ASPECT_FIT.
 */
package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the content mode
 */
enum class StyleContentMode {
    @SerializedName("center")
    CENTER,

    @SerializedName("left")
    LEFT,

    @SerializedName("right")
    RIGHT,

    @SerializedName("scale-to-fill")
    SCALE_TO_FILL,

    @SerializedName("scale-aspect-fit")
    SCALE_ASPECT_FIT,

    @SerializedName("scale-aspect-fill")
    SCALE_ASPECT_FILL
}
