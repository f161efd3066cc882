package com.dorvomex.sdk.maps.model;

import android.graphics.Typeface;

import java.util.Map;

/**
 * Look of the map's views. Properties are named in dot notation, e.g.
 * "view.overlay.searchbar.input.color.text".
 */
public interface Theme {

    /**
     * Returns the raw value of a property, or null when it is not set.
     */
    Object getProperty(String property);

    String getPropertyAsString(String property);

    float getPropertyAsFloat(String property);

    Typeface getPropertyAsTypeface(String property);

    /**
     * Returns the color of a property as a color int.
     */
    Integer getPropertyAsColor(String property);

    Map<String, Object> getPropertyAsMap(String property) throws ClassCastException;
}
