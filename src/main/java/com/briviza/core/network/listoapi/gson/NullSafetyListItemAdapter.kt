/*
 * Deserializes a JSON array into List<T>, dropping elements that decode to null. Any JSON value
 * that is not an array becomes an empty list instead of an error.
 */
package com.briviza.core.network.listoapi.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.ArrayList

class NullSafetyListItemAdapter<T> : JsonDeserializer<List<T>> {
  @Throws(JsonParseException::class)
  override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<T> {
    if (!json.isJsonArray) return emptyList()

    // typeOfT must be parameterized, such as List<Foo>, or the cast throws; index 0 is the element
    // type.
    val internalListType = (typeOfT as ParameterizedType).actualTypeArguments[0]
    val resultList: MutableList<T> = ArrayList<T>()

    json.asJsonArray.forEach {
      // For [x, null, y], if the null element decodes to null, only two items end up in the list.
      context.deserialize<T>(it, internalListType)?.let { it1 -> resultList.add(it1) }
    }

    return resultList
  }
}
