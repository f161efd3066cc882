/*
 * A Gson factory that picks a subtype adapter from a type field in the JSON. Subtypes are
 * registered with their labels, and for the base type it builds an adapter that maps label to
 * delegate for reading and class to delegate for writing.
 */
package com.briviza.core.network.listoapi.gson

import com.briviza.core.network.listoapi.dto.CardBodyType
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * Reads a polymorphic base type: the string in the JSON field typeFieldName picks the registered
 * subtype, matched against the [CardBodyType]'s wire label ("view", "text"…). An unknown or
 * missing label reads as null when [useNullForUnknownSubtypes] is on, else fails.
 */
class RuntimeTypeAdapterFactory<T : Any> private constructor(
    private val baseType: Class<T>,
    private val typeFieldName: String
) : TypeAdapterFactory {

    /**
     * Insertion order matters: create zips these values with the delegates in the same order to
     * build the write-side map.
     */
    private val labelToSubtype = LinkedHashMap<String, Class<out T>>()
    private var useNullForUnknownSubtypes = false

    fun useNullForUnknownSubtypes(useNull: Boolean) = apply {
        useNullForUnknownSubtypes = useNull
    }

    fun registerSubtype(type: Class<out T>, label: CardBodyType) = apply {
        labelToSubtype[label.label] = type
    }

    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? {
        // Only the exact base class is handled; subclasses and other types fall through to other
        // factories.
        if (type.rawType != baseType) return null

        // Delegates are fetched past this factory, when Gson first asks for the base type;
        // subtypes registered after that adapter is made are not in it.
        val labelToDelegate = labelToSubtype.mapValues { (_, subtype) ->
            gson.getDelegateAdapter(this, TypeToken.get(subtype))
        }
        // If one class is registered under two labels, the last label's delegate is kept for
        // writing.
        val subtypeToDelegate = labelToSubtype.values.zip(labelToDelegate.values).toMap()

        @Suppress("UNCHECKED_CAST")
        return object : TypeAdapter<T>() {
            override fun read(reader: JsonReader): T? {
                val jsonElement = Streams.parse(reader)
                if (jsonElement.isJsonNull) return null
                val labelElement = jsonElement.asJsonObject.get(typeFieldName)
                // A non-primitive or absent field gives a null label, which matches no entry.
                val label = if (labelElement != null && labelElement.isJsonPrimitive) labelElement.asString else null
                val delegate = labelToDelegate[label]
                    ?: if (useNullForUnknownSubtypes) return null
                    else throw JsonParseException("Cannot read $baseType subtype named '$label'; did you forget to register it?")
                return delegate.fromJsonTree(jsonElement)
            }

            override fun write(out: JsonWriter, value: T?) {
                if (value == null) {
                    out.nullValue()
                    return
                }
                // The lookup uses the exact runtime class, so a subclass of a registered subtype
                // is not found.
                val delegate = subtypeToDelegate[value.javaClass] as TypeAdapter<T>?
                    ?: throw JsonParseException("Cannot write ${value.javaClass.name}; did you forget to register it?")
                Streams.write(delegate.toJsonTree(value), out)
            }
        }.nullSafe() as TypeAdapter<R>
    }

    companion object {
        fun <T : Any> of(baseType: Class<T>, typeFieldName: String): RuntimeTypeAdapterFactory<T> =
            RuntimeTypeAdapterFactory(baseType, typeFieldName)
    }
}
