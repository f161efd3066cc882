package com.dorvomex.sdk.internal.maps.view;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.dorvomex.sdk.configuration.DorvoMex;

/**
 * The context the map's views are inflated in: the application context given to
 * DorvoMex.initialize, wrapped in the host application's theme. DorvoMex must be initialized
 * first.
 */
public final class MapContext {

    private MapContext() {
        throw new AssertionError("no instances");
    }

    public static Context mapContext() {
        Context applicationContext = DorvoMex.shared.applicationContext;
        return new ContextThemeWrapper(applicationContext, applicationContext.getApplicationInfo().theme);
    }

    public static LayoutInflater layoutInflater() {
        return LayoutInflater.from(mapContext());
    }
}
