/*
 * Feedback element of a card body with the type tag fixed to FEEDBACK. It keeps separate tag lists
 * and texts for low and high ratings, plus one style name for the rating tags.
 */
package com.briviza.core.network.listoapi.dto.cardbody

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle

/**
 * The tag lists default to empty when the constructor gets no value for them.
 */
class CardBodyFeedback(
    id: String? = null,
    styleName: String? = null,
    constraints: List<LayoutConstraint> = emptyList(),
    inlineStyle: CardBodyStyle? = null,

    val lowRatingTags: List<String> = emptyList(),

    val highRatingTags: List<String> = emptyList(),

    val lowRatingText: String? = null,

    val highRatingText: String? = null,

    val ratingTagsStyleName: String? = null
) : CardBody(id, CardBodyType.FEEDBACK, styleName, constraints, inlineStyle)
