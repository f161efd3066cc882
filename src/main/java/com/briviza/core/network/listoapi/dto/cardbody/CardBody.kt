/*
 * Common base of every card body element. It holds an optional id, a fixed type tag, a named
 * style, layout constraints and an optional inline style. Each subclass passes its own
 * CardBodyType, so callers can branch on type.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.google.gson.annotations.SerializedName

/**
 * Only inlineStyle is declared var, so it can be reassigned after construction.
 */
abstract class CardBody(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("type")
    val type: CardBodyType,

    @SerializedName("style")
    val styleName: String? = null,

    @SerializedName("constraints")
    val constraints: List<LayoutConstraint> = emptyList(),

    @SerializedName("inlineStyle")
    var inlineStyle: CardBodyStyle? = null
)
