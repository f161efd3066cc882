/*
 * Fills the header of the POI bottom sheet with the selected POI's icon and name, using views
 * found once in the constructor inside the given container. The constructor also attaches the
 * caller's click listeners to two hidden views. theme() reads the theme field, so it is run only
 * through setTheme, after that field is set. update can be called again for each newly selected
 * POI.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;

import java.io.IOException;

final class  BottomSheetHeaderViewController {

    private static final String TAG = "BottomSheetHeaderViewController";

    /**
     * The container that all child views are looked up from, and the source of the context and
     * resources used to load icons.
     */
    private ViewGroup poiContentItemView;

    private View hiddenViewToMaximizeWindowForTesting;
    private View hiddenViewToScrollWindowToBottomForTesting;
    private ImageView poiImageView;
    private TextView poiTitleTextView;

    /**
     * Stays null until setTheme is called.
     */
    protected Theme theme;

    BottomSheetHeaderViewController(ViewGroup poiContentItemView,
                                    View.OnClickListener hiddenViewToMaximizeWindowForTestingOnClickListener, View.OnClickListener hiddenViewToScrollWindowToBottomForTestingOnClickListener) {
        this.poiContentItemView = poiContentItemView;

        hiddenViewToMaximizeWindowForTesting = this.poiContentItemView.findViewById(R.id.hiddenViewToMaximizeWindowForTesting);
        hiddenViewToScrollWindowToBottomForTesting = this.poiContentItemView.findViewById(R.id.hiddenViewToScrollWindowToBottomForTesting);
        poiImageView = (ImageView)this.poiContentItemView.findViewById(R.id.poiImageView);
        poiTitleTextView = (TextView)this.poiContentItemView.findViewById(R.id.poiTitleTextView);

        hiddenViewToMaximizeWindowForTesting.setOnClickListener(hiddenViewToMaximizeWindowForTestingOnClickListener);
        hiddenViewToScrollWindowToBottomForTesting.setOnClickListener(hiddenViewToScrollWindowToBottomForTestingOnClickListener);
    }

    void update(Venue venue, POI poi) {
        // A failed icon load logs a warning and clears the icon. The title is still updated.
        try {
            Drawable icon = Util.loadPOIIcon(poiContentItemView.getContext(), poiContentItemView.getResources(), poi.getIcon());
            poiImageView.setImageDrawable(icon);
        } catch (IOException e) {
            Logger.warning(TAG, "Could find POI image ["+poi.getIcon()+"] because: " + e.getCause());
            poiImageView.setImageDrawable(null);
        }

        // The title is set even when the icon could not be loaded.
        poiTitleTextView.setText(poi.getName());
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    protected void theme() {
        // The icon's background color and tint both come from the theme.
        poiImageView.setBackgroundColor(theme.getPropertyAsColor("view.poi.header.icon.color.background"));
        poiImageView.setColorFilter(theme.getPropertyAsColor("view.poi.header.icon.color.tint"));
        poiImageView.invalidate();

        DefaultTheme.textView(poiTitleTextView, theme, "view.poi.header.title");
    }
}
