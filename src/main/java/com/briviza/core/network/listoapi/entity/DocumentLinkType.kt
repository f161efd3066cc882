package com.briviza.core.network.listoapi.entity

import com.google.gson.annotations.SerializedName

/**
 * Used as a flag to differentiate [DocumentLink]
 */
enum class DocumentLinkType {
    /**
     * The wire names are fixed here, so renaming a constant leaves the JSON value unchanged.
     */
    @SerializedName("LINK")
    LINK,
    @SerializedName("DOWNLOAD")
    DOWNLOAD
}
