/*
 * Base for one section of the POI view: a subclass decides from the venue and POI whether the
 * section applies, fills it in update, and styles it in theme. show and hide toggle the section's
 * root view, and GONE removes it from the layout.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

abstract class POIContentItemViewController {

    protected final ViewGroup poiContentItemView;
    protected POIViewController poiViewController;
    protected Theme theme;

    POIContentItemViewController(ViewGroup contentItemView, POIViewController poiViewController) {
        this.poiContentItemView = contentItemView;
        this.poiViewController = poiViewController;
    }

    abstract boolean shouldShow(Venue venue, POI poi);
    abstract void update(Venue venue, POI poi);
    void show() {
        poiContentItemView.setVisibility(View.VISIBLE);
    }
    void hide() {
        poiContentItemView.setVisibility(View.GONE);
    }

    /**
     * Sub-classes should do appropriate styling of their children.
     */
    public void setTheme(Theme theme) {
        // The theme is stored before theme() runs so subclasses can read it there.
        this.theme = theme;
        theme();
    }

    protected abstract void theme();
}
