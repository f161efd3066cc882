/*
 * Serializable JSON link whose type marks it as LINK or DOWNLOAD; url and title default to empty
 * strings.
 */
package com.briviza.core.network.listoapi.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DocumentLink(
        @SerializedName("type")
        val type: DocumentLinkType,
        @SerializedName("url")
        val url: String = "",
        @SerializedName("title")
        val title: String = ""
): Serializable
