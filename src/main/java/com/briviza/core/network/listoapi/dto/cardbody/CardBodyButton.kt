/*
 * Button element of a card body. It fixes the type tag to BUTTON and adds an icon style name, an
 * optional label and an optional action.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.ActionDescription
import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle

/**
 * The label is a full CardBodyText, so it carries its own style, format and attribute maps.
 */
class CardBodyButton(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,

    val iconStyle: String? = null,

    val label: CardBodyText? = null,

    val action: ActionDescription? = null
) : CardBody(id, CardBodyType.BUTTON, styleName, constraints, inlineStyle)
