/*
 * Text element of a card body with the type tag fixed to TEXT. It carries the text, an optional
 * format and two string-keyed maps that pair keys with style names and with actions.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.ActionDescription
import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.TextFormat
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle

/**
 * The style parameter is passed on as the inherited styleName. CardBodyButton also reuses this
 * class for its label.
 */
class CardBodyText(
    id: String? = null,
    style: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,

    val text: String = "",

    val format: TextFormat? = null,

    val attrStyleNames: Map<String, String> = emptyMap(),

    val attrActions: Map<String, ActionDescription> = emptyMap()
) : CardBody(id, CardBodyType.TEXT, style, constraints, inlineStyle)
