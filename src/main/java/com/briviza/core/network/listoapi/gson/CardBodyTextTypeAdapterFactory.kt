/*
 * Turns a JSON object into a CardBodyText for Gson. The factory answers only when the requested
 * raw type is exactly CardBodyText. The inner adapter parses the whole value into a tree and reads
 * each field through delegate adapters that skip this factory. It then sorts the entries of
 * "attributes" into a style-name map and an action map. Serializing throws, so the adapter only
 * reads.
 */
package com.briviza.core.network.listoapi.gson

import com.briviza.core.network.listoapi.dto.ActionDescription
import com.briviza.core.network.listoapi.dto.TextFormat
import com.briviza.core.network.listoapi.dto.cardbody.CardBodyText
import com.briviza.core.network.listoapi.dto.style.CardBodyStyle
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.briviza.core.network.listoapi.dto.LayoutConstraint
import java.io.IOException

class CardBodyTextTypeAdapterFactory : TypeAdapterFactory {
  override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
    // Returning null lets Gson go on to later factories for every other type, including subclasses
    // of CardBodyText.
    if (type.rawType != CardBodyText::class.java) return null
    @Suppress("UNCHECKED_CAST")
    return TextTypeAdapter(gson) as TypeAdapter<T>
  }

  /**
   * Inner, so that this@CardBodyTextTypeAdapterFactory can be passed to getDelegateAdapter as the
   * factory to skip.
   */
  inner class TextTypeAdapter(private val gson: Gson) : TypeAdapter<CardBodyText>() {

    override fun write(
      out: JsonWriter,
      value: CardBodyText
    ) {
      throw IllegalStateException("Writing to JSON for CardBodyText not implemented!")
    }

    override fun read(jsonReader: JsonReader): CardBodyText {
      // asJsonObject throws IllegalStateException if the value is not an object, for example an
      // array.
      val jsonObject = Streams.parse(jsonReader).asJsonObject

      val cardBodyId: String? = jsonObject.getOrNull(gson, "style", TypeToken.get(String::class.java))
      val inlineStyle: CardBodyStyle? =
        jsonObject.getOrNull(gson, "inlineStyle", TypeToken.get(CardBodyStyle::class.java))
      // An anonymous TypeToken subclass keeps the List<LayoutConstraint> element type at runtime,
      // so each entry decodes as LayoutConstraint.
      val constraintsListType = object : TypeToken<List<LayoutConstraint>>() {}
      val constraints: List<LayoutConstraint> =
        jsonObject.getOrNull(gson, "constraints", constraintsListType) ?: emptyList()

      // Throws if "text" is missing or JSON null, since getOrNull yields null in both cases.
      val text: String? = jsonObject.getOrNull(gson, "text", TypeToken.get(String::class.java))
        ?: throw IOException("Unable to read 'text' field in text object! It's must not be null!")

      val format: TextFormat? =
        jsonObject.getOrNull(gson, "format", TypeToken.get(TextFormat::class.java))

      val attrStyleNames = mutableMapOf<String, String>()
      val attrActions = mutableMapOf<String, ActionDescription>()

      // If "attributes" is missing or JSON null, both maps stay empty; a non-object value throws.
      jsonObject.get("attributes")?.takeUnless { it.isJsonNull }?.asJsonObject?.let {
        fillAttributes(gson, it, attrStyleNames, attrActions)
      }

      // text!! cannot fail here because a null text already threw above.
      return CardBodyText(
        id = jsonObject.getOrNull(gson, "id", TypeToken.get(String::class.java)),
        style = cardBodyId,
        constraints = constraints,
        inlineStyle = inlineStyle,
        text = text!!,
        format = format,
        attrStyleNames = attrStyleNames,
        attrActions = attrActions
      )
    }

    /**
     * For example, {"a":"bold","b":{...}} gives attrStyleNames["a"]="bold" and attrActions["b"]
     * decoded as ActionDescription. Numbers and booleans are stored as their string form, while
     * arrays and nulls are dropped.
     */
    private fun fillAttributes(
      gson: Gson,
      attributeObject: JsonObject,
      attrStyleNames: MutableMap<String, String>,
      attrActions: MutableMap<String, ActionDescription>
    ) {
      attributeObject.entrySet().forEach { (key, value) ->
        when {
          value.isJsonPrimitive -> attrStyleNames[key] = value.asString
          value.isJsonObject -> {
            val adapter = gson.getDelegateAdapter(
              this@CardBodyTextTypeAdapterFactory,
              TypeToken.get(ActionDescription::class.java)
            )
            attrActions[key] = adapter.fromJsonTree(value)
          }
        }
      }
    }

    /**
     * A missing key gives null. A present key, JSON null included, goes to the next adapter after
     * this factory.
     */
    private fun <T> JsonObject.getOrNull(gson: Gson, name: String, typeToken: TypeToken<T>): T? =
      this[name]?.let {
        gson.getDelegateAdapter(this@CardBodyTextTypeAdapterFactory, typeToken).fromJsonTree(it)
      }
  }
}
