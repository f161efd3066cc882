package com.dorvomex.sdk.maps.model;

/**
 * Builds a {@link Theme}; properties may be changed before the theme is created.
 */
public interface ThemeBuilder {

    /**
     * Sets a property named in dot notation.
     * @return this builder
     */
    ThemeBuilder setProperty(String propertyPath, Object value);

    Theme createTheme();
}
