/*
 * Scrolling container element of a card body with the type tag fixed to SCROLL. It holds child
 * elements, which may themselves be containers, and inset constraints kept apart from its own
 * layout constraints.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.briviza.core.network.listoapi.gson.NullSafetyListItemAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * The content list is read through NullSafetyListItemAdapter instead of Gson's default list
 * handling.
 */
class CardBodyScrollContainer(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,

    @JsonAdapter(NullSafetyListItemAdapter::class)
    val content: List<CardBody> = emptyList(),

    val contentInset: List<LayoutConstraint> = emptyList()
) : CardBody(id, CardBodyType.SCROLL, styleName, constraints, inlineStyle)
