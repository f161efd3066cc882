/*
 * Stacked container element of a card body with the type tag fixed to STACK. Its content holds
 * child elements, possibly nested containers, and is read through NullSafetyListItemAdapter
 * instead of Gson's default list handling. Unlike the scroll container, it has no content insets.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.gson.NullSafetyListItemAdapter
import com.google.gson.annotations.JsonAdapter

class CardBodyStackContainer(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,

    @JsonAdapter(NullSafetyListItemAdapter::class)
    val content: List<CardBody> = emptyList()
) : CardBody(id, CardBodyType.STACK, styleName, constraints, inlineStyle)
