/*
 * Holds one card as Gson reads it, with each property bound to its JSON key by SerializedName.
 */
package com.briviza.core.network.listoapi.dto

import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.google.gson.annotations.SerializedName

/**
 * backgroundImageSource is the only nullable field, and type stays a plain String rather than a
 * CardBodyType.
 */
data class Card(
    @SerializedName("id") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("position") val position: CardPosition,
    @SerializedName("body") val body: CardBody,
    @SerializedName("backgroundImageSource") val backgroundImageSource: String?,
)
