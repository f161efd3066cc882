package com.briviza.core.network.listoapi.dto

import com.google.gson.annotations.SerializedName

/**
 * Enum to specify the format of text.
 */
enum class TextFormat {
    // Format the text relative to the current time.
    @SerializedName("dateFromNow")
    DATE_FROM_NOW,
}
