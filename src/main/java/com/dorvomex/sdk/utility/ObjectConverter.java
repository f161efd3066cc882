package com.dorvomex.sdk.utility;

import android.graphics.Color;

/**
 * Converts theme values, as read from JSON, to the type a caller asks for.
 */
public final class ObjectConverter {

    private ObjectConverter() {
        throw new AssertionError("no instances");
    }

    /**
     * Null gives null, and a value already of the type is returned as it is. Any value converts to
     * a String by its string form. To an Integer, a number converts by its int value (so a colour
     * given as the number 0xFF1E63D6 keeps its bits) and a string is read as a colour: "#RRGGBB",
     * "#AARRGGBB" or a colour name such as "red".
     *
     * @throws IllegalArgumentException for a string that is no colour, or a type not handled
     */
    @SuppressWarnings("unchecked")
    public static <T> T convert(Object value, Class<T> type) throws IllegalArgumentException {
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) value.toString();
        }
        if (type == Integer.class) {
            if (value instanceof Number) {
                return (T) Integer.valueOf(((Number) value).intValue());
            }
            if (value instanceof String) {
                return (T) Integer.valueOf(Color.parseColor(((String) value).trim()));
            }
        }
        throw new IllegalArgumentException("Cannot convert [" + value + "] of class [" + value.getClass() + "] to [" + type + "]");
    }
}
