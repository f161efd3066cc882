/*
 * Spacer element of a card body. It adds no fields and only fixes the type tag to SPACER, so it
 * carries only the inherited id, style and constraints.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle

class CardBodySpacer(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null
) : CardBody(id, CardBodyType.SPACER, styleName, constraints, inlineStyle)
