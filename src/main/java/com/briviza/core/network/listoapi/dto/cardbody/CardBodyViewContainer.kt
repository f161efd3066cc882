/*
 * A card body that nests other card bodies: it passes its id, style name, constraints and inline
 * style to CardBody with the type fixed to VIEW, and keeps its children in content, so bodies form
 * a tree.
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
class CardBodyViewContainer(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,
    @JsonAdapter(NullSafetyListItemAdapter::class)
    val content: List<CardBody> = emptyList()
) : CardBody(
    id = id,
    type = CardBodyType.VIEW,
    styleName = styleName,
    constraints = constraints,
    inlineStyle = inlineStyle
)
