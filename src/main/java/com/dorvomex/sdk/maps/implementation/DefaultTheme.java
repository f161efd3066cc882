package com.dorvomex.sdk.maps.implementation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.utility.MapUtilities;
import com.dorvomex.sdk.utility.ObjectConverter;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of Theme backed by a Map root object whose values are looked up
 * with keys in dot notation.
 */
public class DefaultTheme implements Theme {

    // region Static Constants
    ////////////////////////////////////////////////////////////////////////////////////  Static Constants

    private static String DEFAULT_THEME = "DefaultTheme";

    private static final String TAG = "DefaultTheme";

    // endregion

    // region Member variables
    ////////////////////////////////////////////////////////////////////////////////////  Member variables

    private Map<String, Object> mRootObject;

    // endregion

    // region Constructor
    ////////////////////////////////////////////////////////////////////////////////////  Constructor

    /**
     * Construct a Theme from a Map root object.
     *
     * @param rootObject
     */
    public DefaultTheme(Map<String, Object> rootObject) {
        mRootObject = rootObject;
    }

    // endregion

    // region Default Theme logic
    ////////////////////////////////////////////////////////////////////////////////////  Default Theme logic

    /**
     * Style a TextView
     *
     * @param textView The View to update
     * @param theme The Theme to fetch attributes from
     * @param prefix The root path identifier in the Theme to fetch attributes from
     * @param colorTextProp The text color attribute to fetch. Defaults to `*.color.text` if null
     * @param colorBackgroundProp The background color attribute to fetch. Defaults to `*.color.background` if null
     * @param fontSizeProp The font size attribute to fetch. Defaults to `*.font.size` if null
     * @param fontNameProp The font name attribute to fetch. Defaults to `*.font.name` if null
     * @param fontStyleProp The font style attribute to fetch. Defaults to `*.font.style` if null
     * @param tintProp The tint color to apply to all attached drawables via
     * {@link Drawable#setColorFilter(ColorFilter)} that call `Theme.getProperty()`. Defaults to `*.color.tint` if null
     */
    public static void textView(TextView textView, Theme theme, String prefix,
                                String colorTextProp, String colorBackgroundProp,
                                String fontSizeProp, String fontNameProp, String fontStyleProp, String tintProp) {
        // Each null property name falls back to "{prefix}.<suffix>", so prefix "search" gives
        // "search.color.text". Non-null names are used verbatim.
        if (colorTextProp == null) {
            colorTextProp = DefaultTheme.colorTextPropDefault(prefix);
        }
        if (colorBackgroundProp == null) {
            colorBackgroundProp = DefaultTheme.colorBackgroundPropDefault(prefix);
        }
        if (fontSizeProp == null) {
            fontSizeProp = DefaultTheme.fontSizePropDefault(prefix);
        }
        if (fontNameProp == null) {
            fontNameProp = DefaultTheme.fontNamePropDefault(prefix);
        }
        if (fontStyleProp == null) {
            fontStyleProp = DefaultTheme.fontStylePropDefault(prefix);
        }
        if (tintProp == null) {
            tintProp = DefaultTheme.tintPropDefault(prefix);
        }

        // getPropertyAsColor returns an Integer that is unboxed here. A missing or unconvertible
        // text or background color fails this call instead of being skipped.
        textView.setTextColor(theme.getPropertyAsColor(colorTextProp));
        textView.setBackgroundColor(theme.getPropertyAsColor(colorBackgroundProp));
        // The value is parsed from its string form, so "14" becomes 14.0f. TextView reads it as
        // scaled pixels.
        textView.setTextSize(theme.getPropertyAsFloat(fontSizeProp));
        textView.setTypeface(DefaultTheme.getTypefaceWithStyle(theme, fontNameProp, fontStyleProp));
        List<Drawable> drawables = new ArrayList<>();
        // Both the absolute and the relative compound drawables are collected, so a drawable
        // present in both lists is filtered twice.
        drawables.addAll(Arrays.asList(textView.getCompoundDrawables()));
        drawables.addAll(Arrays.asList(textView.getCompoundDrawablesRelative()));
        Iterator<Drawable> drawableIterator = drawables.iterator();
        while (drawableIterator.hasNext() == true) {
            Drawable drawable = drawableIterator.next();
            // Unset compound slots are null and are skipped.
            if (drawable != null) {
                // The tint lookup runs once per non-null drawable. When the tint is absent, a
                // warning is logged for each of them and the drawables keep their colors.
                if (theme.getProperty(tintProp) != null) {
                    // SRC_ATOP keeps each drawable's alpha shape and replaces its colors with the
                    // tint.
                    drawable.setColorFilter(new PorterDuffColorFilter(
                            theme.getPropertyAsColor(tintProp),
                            PorterDuff.Mode.SRC_ATOP));
                } else {
                    Logger.warning(DEFAULT_THEME, "No drawable color property found in 'default.json' theme file for '" + tintProp + "'");
                }
            }
        }
        textView.invalidate();
    }

    /**
     * Style a TextView
     *
     * @param textView The View to update
     * @param theme The Theme to fetch attributes from
     * @param prefix The root path identifier in the Theme to fetch attributes from
     */
    public static void textViewWithFixedBackground(TextView textView, Theme theme, String prefix) {

        // NOTE: The background color is applied as a background tint list instead of a background color.

        String colorTextProp = DefaultTheme.colorTextPropDefault(prefix);
        String fontSizeProp = DefaultTheme.fontSizePropDefault(prefix);
        String fontNameProp = DefaultTheme.fontNamePropDefault(prefix);
        String fontStyleProp = DefaultTheme.fontStylePropDefault(prefix);
        // Unlike textView, the background is applied as a tint list, so the view's existing
        // background drawable keeps its shape.
        ColorStateList tintOrAlternative = getTintOrFallbackToBackground(theme, prefix);

        textView.setTextColor(theme.getPropertyAsColor(colorTextProp));
        textView.setTextSize(theme.getPropertyAsFloat(fontSizeProp));
        textView.setTypeface(DefaultTheme.getTypefaceWithStyle(theme, fontNameProp, fontStyleProp));
        // A null tint list is accepted here and leaves the background untinted.
        textView.setBackgroundTintList(tintOrAlternative);
    }

    /**
     * Fetches the background color for a prefix from a Theme. If no background color is available,
     * the tint color is returned instead.
     *
     * Returns null if no color was found to be assigned.
     */
    private static ColorStateList getTintOrFallbackToBackground(Theme theme, String prefix) {
        // The background color is tried first and the tint color second, whatever the method name
        // suggests.
        String colorBackgroundOrAlternativeProp = DefaultTheme.colorBackgroundPropDefault(prefix);
        String tintPropDefault = DefaultTheme.tintPropDefault(prefix);

        ColorStateList colorStateList = null;
        // Any exception counts as "not found". A null color also throws when
        // ColorStateList.valueOf unboxes it, which triggers the fallback.
        try {
            // Try to fetch background color first
            colorStateList = ColorStateList.valueOf(theme.getPropertyAsColor(colorBackgroundOrAlternativeProp));
        } catch (Exception e) {
            // Try to fetch tint color instead
            Logger.debug(TAG, "Could not find color value for [" + colorBackgroundOrAlternativeProp + "] so will try [" + tintPropDefault + "]");
            try {
                colorStateList = ColorStateList.valueOf(theme.getPropertyAsColor(tintPropDefault));
            } catch (Exception e1) {
                Logger.warning(TAG, "Still could not find color value for [" + tintPropDefault + "] so will set to null");
                // Don't return anything
            }
        }
        // Null when neither "{prefix}.color.background" nor "{prefix}.color.tint" yields a color.
        return colorStateList;
    }

    /**
     * Style a TextView
     *
     * Fetches known Theme file parameters for the root `prefix` and sets:
     *
     * <ul>
     *     <li>{@link TextView#setTextColor(int)} with `{prefix}.color.text`</li>
     *     <li>{@link TextView#setBackgroundColor(int)} with `{prefix}.color.background`</li>
     *     <li>{@link TextView#setTextSize(float)} with `{prefix}.font.size`</li>
     *     <li>{@link TextView#setTypeface(Typeface)} with `{prefix}.font.name` and `{prefix}.font.style`</li>
     *     <li>{@link Drawable#setColorFilter(ColorFilter)} with `{prefix}.color.tint` for all attached drawables via {@link Drawable#setColorFilter(ColorFilter)}</li>
     * </ul>
     *
     * @param textView The View to update
     * @param theme The Theme to fetch attributes from
     * @param prefix The root path identifier in the Theme to fetch attributes from
     */
    public static void textView(TextView textView, Theme theme, String prefix) {
        // All names are given explicitly, so the null-fallback branches of the full overload are
        // never taken from here.
        DefaultTheme.textView(
                textView, theme, prefix,
                DefaultTheme.colorTextPropDefault(prefix),
                DefaultTheme.colorBackgroundPropDefault(prefix),
                DefaultTheme.fontSizePropDefault(prefix),
                DefaultTheme.fontNamePropDefault(prefix),
                DefaultTheme.fontStylePropDefault(prefix),
                DefaultTheme.tintPropDefault(prefix));
    }

    /**
     * Builds "{prefix}.color.text" with plain concatenation. A null prefix gives
     * "null.color.text".
     */
    public static String colorTextPropDefault(String prefix) {
        return prefix + ".color.text";
    }

    public static String colorBackgroundPropDefault(String prefix) {
        return prefix + ".color.background";
    }

    public static String fontSizePropDefault(String prefix) {
        return prefix + ".font.size";
    }

    public static String fontNamePropDefault(String prefix) {
        return prefix + ".font.name";
    }

    public static String fontStylePropDefault(String prefix) {
        return prefix + ".font.style";
    }

    public static String tintPropDefault(String prefix) {
        return prefix + ".color.tint";
    }

    /**
     * Fetches a {@link Typeface} with given properties, {@link Theme#getPropertyAsTypeface(String)} and {@link Theme#getProperty(String)},
     * respectively.
     *
     * @return The resulting font style as a {@link Typeface}
     */
    public static Typeface getTypefaceWithStyle(Theme theme, String fontNameProp, String fontStyleProp) {
        // If the font name does not resolve to a Typeface, typefaceHandler returns null.
        // Typeface.create then applies the style to the default font family.
        Typeface typeface = Typeface.create(theme.getPropertyAsTypeface(fontNameProp),
                Util.castObjectToIntIfPossible(theme.getProperty(fontStyleProp), Typeface.NORMAL));
        return typeface;
    }

    public static void roundedButtonWithBorder(Theme theme, View v,
                                               String colorBackgroundProp, String colorForegroundProp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // A 100dp radius is larger than half the height of ordinary buttons, giving fully rounded
        // ends.
        shape.setCornerRadius(Util.dipToPx(v.getContext(), 100.0F));
        shape.setColor(theme.getPropertyAsColor(colorBackgroundProp));
        // The border is 2dp wide and uses the foreground color, while the fill uses the background
        // color.
        shape.setStroke(Util.dipToPx(v.getContext(), 2.0F), theme.getPropertyAsColor(colorForegroundProp));
        v.setBackground(shape);
    }

    //   region Theme interface methods
    ////////////////////////////////////////////////////////////////////////////////////  Theme interface methods


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyAsString(String property) {
        return this.stringHandler(getProperty(property));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getPropertyAsFloat(String property) {
        return this.floatHandler(getProperty(property));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Typeface getPropertyAsTypeface(String property) {
        return this.typefaceHandler(getProperty(property));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getPropertyAsColor(String property) {
        return this.colorHandler(getProperty(property));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings(value = "unchecked")
    public Map<String, Object> getPropertyAsMap(String property) throws ClassCastException {
        List<String> splitPath = StringUtilities.splitDotNotation(property);
        // The node is cast unchecked. A value that is not a Map throws ClassCastException here,
        // and a null value is returned as null.
        return (Map<String, Object>) MapUtilities.findNode(splitPath, mRootObject).get(splitPath.get(0));
    }

    /**
     * Get the value for a given key, in dot notation.
     */
    @Override
    public Object getProperty(String property) {
        // Splits a key such as "a.b.c" into segments. A path that yields an empty list throws
        // IndexOutOfBoundsException at get(0).
        List<String> splitPath = StringUtilities.splitDotNotation(property);
        return MapUtilities.findNode(splitPath, mRootObject).get(splitPath.get(0));
    }

    // endregion

    // region Private functions for reading from the Map root object
    ////////////////////////////////////////////////////////////////////////////////////  Private functions for reading from the Map root object

    private String stringHandler(final Object obj) throws IllegalArgumentException {
        return ObjectConverter.convert(obj, String.class);
    }

    private float floatHandler(final Object obj) throws IllegalArgumentException {
        // A null value throws NullPointerException, and a non-numeric string throws
        // NumberFormatException.
        return Float.valueOf(obj.toString());
    }

    private Typeface typefaceHandler(final Object obj) throws ClassCastException {
        // A String is treated as a font family name and created with NORMAL style. Any other
        // non-Typeface value, including null, is logged and yields null.
        if (obj instanceof String) {
            return Typeface.create((String) obj, Typeface.NORMAL);
        } else if (obj instanceof Typeface) {
            return (Typeface) obj;
        } else {
            Logger.error(TAG, "Expected a String or Typeface for object=[" + obj + "] but got class=[" + (null != obj ? obj.getClass().toString() + "]" : "null]"));
            return null;
        }
    }

    private Integer colorHandler(final Object obj) throws IllegalArgumentException {
        return ObjectConverter.convert(obj, Integer.class);
    }

    /**
     * Matches on the runtime class's simple name. A boxed Float reports "Float", so the "float"
     * case never matches one.
     */
    private Class getInstanceClass(final Object obj) {
        Class tmp;
        final String type = obj.getClass().getSimpleName();
        switch (type) {
            case "String":
                tmp = String.class;
                break;
            case "float":
                tmp = float.class;
                break;
            case "Typeface":
                tmp = Typeface.class;
                break;
            case "Color":
                tmp = Color.class;
                break;
            case "Number":
                tmp = Number.class;
                break;
            default:
                tmp = Object.class;
        }
        return tmp;
    }

// endregion

    /**
     * Applies a color filter set to a `colorProperty` with a drawable found via the passed
     * Context, then sets the filtered drawable's color to the View's background.
     *
     * @param context The view's context.
     * @param theme The {@link Theme} to apply color filters with.
     * @param view The {@link View} to set the filtered drawable to.
     * @param drawable A raw drawable to use as the source drawable before a color filter is applied to it.
     * @param colorProperty The name of the property specified in `default.json` to fetch the color value from.
     */
    public static void setViewBackground(Context context, Theme theme, View view, int drawable, String colorProperty) {
        // The drawable is fetched from the context by resource id and tinted with SRC_ATOP. It
        // then replaces the view's background entirely.
        Drawable filteredDrawable = context.getDrawable(drawable);
        filteredDrawable.setColorFilter(theme.getPropertyAsColor(colorProperty), PorterDuff.Mode.SRC_ATOP);
        view.setBackground(filteredDrawable);
    }

}
