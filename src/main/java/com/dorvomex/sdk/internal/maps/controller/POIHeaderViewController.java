/*
 * Wraps a BottomSheetHeaderViewController for the POI view header. It forwards update and theme to
 * that controller and wires its two tap handlers back to the POI view controller.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;

import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

final class POIHeaderViewController extends POIContentItemViewController {

    @SuppressWarnings("unused")
    private static final String TAG = POIHeaderViewController.class.getSimpleName();

    private BottomSheetHeaderViewController bottomSheetHeaderViewController;

    POIHeaderViewController(
            ViewGroup poiContentItemViewParent,
            POIViewController poiViewController) {
        super(poiContentItemViewParent, poiViewController);


        // The first handler toggles the window: when the POI window is maximized it asks to close
        // the popup, otherwise it expands the POI view. The second handler scrolls the POI view to
        // the bottom.
        this.bottomSheetHeaderViewController = new BottomSheetHeaderViewController(poiContentItemViewParent,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (poiViewController.isPOIWindowMaximized()) {
                            poiViewController.closePoiPopupMaybe();
                        } else {
                            poiViewController.expandPOIView();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        poiViewController.scrollToBottom();
                    }


                });
    }


    @Override
    void update(Venue venue, POI poi) {
        bottomSheetHeaderViewController.update(venue, poi);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        // The header is shown for every POI.
        return true;
    }

    @Override
    protected void theme() {
        bottomSheetHeaderViewController.setTheme(theme);
    }
}
