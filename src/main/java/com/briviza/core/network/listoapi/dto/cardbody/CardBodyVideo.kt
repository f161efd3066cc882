/*
 * Video element of a card body. It adds no fields and only fixes the type tag to VIDEO; its style
 * parameter is passed on as the inherited styleName.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle

class CardBodyVideo(
    id: String? = null,
    style: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null
) : CardBody(id, CardBodyType.VIDEO, style, constraints, inlineStyle)
