/*
 * Maps the server's video content-mode strings onto constants; for example, resize-aspect-fill
 * becomes RESIZE_ASPECT_FILL through its SerializedName.
 */
package com.briviza.core.network.listoapi.dto.style

import com.google.gson.annotations.SerializedName

/**
 * Specifies the video content mode
 */
enum class StyleVideoContentMode {
    @SerializedName("resize-aspect")
    RESIZE_ASPECT,

    @SerializedName("resize-aspect-fill")
    RESIZE_ASPECT_FILL,

    @SerializedName("resize")
    RESIZE
}
