package com.dorvomex.sdk.utility;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets Gson keep the runtime class of values declared as a base type, e.g. the rows of a
 * List&lt;SearchResult&gt; that are headers or suggestions. Each value is written as its own
 * class's JSON object with a "type" member first, holding the simple name of the registered
 * class; reading picks the class by that member. Only registered classes can be written or read.
 *
 * @param <T> the base type
 */
public final class RuntimeTypeAdapterFactory<T> implements TypeAdapterFactory {

    private static final String TYPE_FIELD_NAME = "type";

    private final Class<?> baseType;
    private final Map<String, Class<?>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private RuntimeTypeAdapterFactory(Class<?> baseType) {
        this.baseType = baseType;
    }

    public static <T> RuntimeTypeAdapterFactory<T> of(Class<T> baseType) {
        return new RuntimeTypeAdapterFactory<>(baseType);
    }

    /**
     * Registers the class under its simple name. The base type itself may be registered too.
     *
     * @throws IllegalArgumentException when the class or its name is registered already
     */
    public RuntimeTypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype) {
        String label = subtype.getSimpleName();
        if (subtypeToLabel.containsKey(subtype) || labelToSubtype.containsKey(label)) {
            throw new IllegalArgumentException("Subtype [" + subtype + "] or label [" + label + "] is registered already");
        }
        labelToSubtype.put(label, subtype);
        subtypeToLabel.put(subtype, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(final Gson gson, TypeToken<R> type) {
        if (type.getRawType() != baseType) {
            return null;
        }

        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Class<?> subtype : subtypeToLabel.keySet()) {
            subtypeToDelegate.put(subtype, gson.getDelegateAdapter(this, TypeToken.get(subtype)));
        }

        return new TypeAdapter<R>() {
            @Override
            public void write(JsonWriter out, R value) throws IOException {
                Class<?> runtimeType = value.getClass();
                String label = subtypeToLabel.get(runtimeType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(runtimeType);
                if (delegate == null) {
                    throw new JsonParseException("Cannot serialize [" + runtimeType.getName() + "]: it is not registered");
                }
                JsonObject fields = delegate.toJsonTree(value).getAsJsonObject();
                if (fields.has(TYPE_FIELD_NAME)) {
                    throw new JsonParseException("Cannot serialize [" + runtimeType.getName() + "]: it has a member named [" + TYPE_FIELD_NAME + "] already");
                }
                JsonObject withType = new JsonObject();
                withType.addProperty(TYPE_FIELD_NAME, label);
                for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                    withType.add(field.getKey(), field.getValue());
                }
                jsonElementAdapter.write(out, withType);
            }

            @Override
            public R read(JsonReader in) throws IOException {
                JsonElement jsonElement = jsonElementAdapter.read(in);
                JsonElement labelElement = jsonElement.getAsJsonObject().remove(TYPE_FIELD_NAME);
                if (labelElement == null) {
                    throw new JsonParseException("Cannot deserialize [" + baseType.getName() + "]: it has no member named [" + TYPE_FIELD_NAME + "]");
                }
                String label = labelElement.getAsString();
                Class<?> subtype = labelToSubtype.get(label);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = subtype != null ? (TypeAdapter<R>) subtypeToDelegate.get(subtype) : null;
                if (delegate == null) {
                    throw new JsonParseException("Cannot deserialize [" + baseType.getName() + "] of type [" + label + "]: it is not registered");
                }
                return delegate.fromJsonTree(jsonElement);
            }
        }.nullSafe();
    }
}
