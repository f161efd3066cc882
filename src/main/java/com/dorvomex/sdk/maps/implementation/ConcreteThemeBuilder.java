/*
 * Holds a theme as a tree of nested maps parsed from JSON, lets callers overwrite single values by
 * a dot-separated path, and wraps the tree in a DefaultTheme. Both JSON constructors fill
 * mRootObject. setProperty then changes that map in place, and createTheme hands the builder's map
 * to DefaultTheme.
 */
package com.dorvomex.sdk.maps.implementation;

import android.util.Log;

import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.ThemeBuilder;
import com.dorvomex.sdk.utility.GenericAdapter;
import com.dorvomex.sdk.utility.MapUtilities;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConcreteThemeBuilder implements ThemeBuilder {

    private final static String TAG = "ConcreteThemeBuilder";

    private Map<String, Object> mRootObject = new HashMap<String, Object>();
    /**
     * setProperty returns this reference so that calls can be chained.
     */
    private ThemeBuilder mThemeBuilder = this;

    public ConcreteThemeBuilder() {
        // Always throws, so an instance can only be built from JSON text or a JSONObject.
        throw new UnsupportedOperationException("ConcreteThemeBuilder does not currently support parameter free construction");
    }

    @SuppressWarnings("unchecked")
    public ConcreteThemeBuilder(String json) {
        // If parsing fails, only a warning is logged and mRootObject starts as an empty tree.
        try {
            mRootObject = (Map<String, Object>) GenericAdapter.jsonToMap(new JSONObject(json));
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public ConcreteThemeBuilder(JSONObject jsonObject) {
        try {
            // On a JSONException the empty HashMap set on the field is kept, just as in the String
            // constructor.
            mRootObject = (Map<String, Object>) GenericAdapter.jsonToMap(jsonObject);
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public ThemeBuilder setProperty(String propertyPath, Object value) {
        // The path is split by StringUtilities and MapUtilities.findNode picks the target map. The
        // value is stored under the first element of the split list, so an empty list throws at
        // get(0), and a null map from findNode throws a NullPointerException.
        List<String> list = StringUtilities.splitDotNotation(propertyPath);
        Map<String, Object> map = (Map<String, Object>) MapUtilities.findNode(list, mRootObject);
        // put replaces any value already stored under that key.
        map.put(list.get(0), value);
        return mThemeBuilder;
    }

    @Override
    public Theme createTheme() {
        return new DefaultTheme(mRootObject);
    }
}
