package com.briviza.core.network.listoapi.gson

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.briviza.core.network.listoapi.dto.cardbody.CardBody
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyButton
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyFeedback
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyImage
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyScrollContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodySpacer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyStackContainer
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyVideo
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyViewContainer
import com.google.gson.TypeAdapterFactory

/**
 * Provides [TypeAdapterFactory] instances used for Gson deserialization.
 *
 * This class holds a mapping between [CardBodyType] enum values and the corresponding
 * [CardBody] implementation classes. It also creates a
 * [RuntimeTypeAdapterFactory] for polymorphic deserialization of [CardBody].
 */
class TimelineGsonFactoriesProvider {

  /**
   * Mapping of [CardBodyType] to corresponding [CardBody] class for polymorphic deserialization.
   */
  private val cardBodyTypeMapping: Map<CardBodyType, Class<out CardBody>> = mapOf(
    CardBodyType.VIEW to CardBodyViewContainer::class.java,
    CardBodyType.SCROLL to CardBodyScrollContainer::class.java,
    CardBodyType.TEXT to CardBodyText::class.java,
    CardBodyType.BUTTON to CardBodyButton::class.java,
    CardBodyType.SPACER to CardBodySpacer::class.java,
    CardBodyType.IMAGE to CardBodyImage::class.java,
    CardBodyType.VIDEO to CardBodyVideo::class.java,
    CardBodyType.STACK to CardBodyStackContainer::class.java,
    CardBodyType.FEEDBACK to CardBodyFeedback::class.java
  )

  /**
   * Creates a [RuntimeTypeAdapterFactory] for [CardBody] using the predefined mapping.
   *
   * @return A configured [RuntimeTypeAdapterFactory] for [CardBody].
   */
  private fun createCardBodyTypeAdapter(): RuntimeTypeAdapterFactory<CardBody> {
    // The JSON field "type" selects the subtype. useNullForUnknownSubtypes is turned on for values
    // that have no mapping.
    val adapter = RuntimeTypeAdapterFactory
      .of(CardBody::class.java, "type") // Field is named "type"
      .apply { useNullForUnknownSubtypes(true) }

    // Each CardBodyType is registered under its own class, so a new enum value also needs an entry
    // in cardBodyTypeMapping. Without one it has no registered subtype.
    cardBodyTypeMapping.forEach { (type, clazz) ->
      adapter.registerSubtype(clazz, type)
    }

    return adapter
  }

  /**
   * Returns the list of Gson [TypeAdapterFactory] instances
   * required for timeline deserialization.
   *
   * @return List of Gson type adapter factories.
   */
  fun getFactories(): List<TypeAdapterFactory> {
    // CardBodyText gets its own factory because its "attributes" map mixes plain strings with
    // action objects. Those need to be split into two maps.
    return listOf(
      CardBodyTextTypeAdapterFactory(),
      createCardBodyTypeAdapter()
    )
  }
}
