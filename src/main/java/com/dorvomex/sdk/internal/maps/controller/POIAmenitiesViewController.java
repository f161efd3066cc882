/*
 * Fills the amenities section of the POI view. For each amenity name on the POI it inflates a row,
 * resolves a label and an icon from resources named after the amenity, and styles the row from the
 * theme. The label falls back to the raw name, and the icon to a generic one, when no matching
 * resource exists. The base class decides visibility through shouldShow, and update rebuilds the
 * whole list on each call.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

class POIAmenitiesViewController extends POIContentItemViewController {

    private static final String TAG = "POIAmenitiesViewController";

    private TextView amenitiesHeaderTextView;
    private LinearLayout poiAmenitiesListLayout;

    public POIAmenitiesViewController(ViewGroup contentItemView, POIViewController poiViewController) {
        super(contentItemView, poiViewController);
        this.amenitiesHeaderTextView = contentItemView.findViewById(R.id.poiAmenitiesHeader);
        this.poiAmenitiesListLayout = contentItemView.findViewById(R.id.poiAmenitiesListLayout);
        // The header is upper-cased once, when the controller is built, from whatever text the
        // layout supplied.
        this.amenitiesHeaderTextView.setText(amenitiesHeaderTextView.getText().toString().toUpperCase());
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        // Only a POI with at least one amenity shows this section.
        return poi.getAmenities().length != 0;
    }

    @Override
    void update(Venue venue, POI poi) {
        // Clearing first keeps repeated updates from appending duplicate rows.
        poiAmenitiesListLayout.removeAllViews();
        String[] amenities = poi.getAmenities();
        LayoutInflater layoutInflater = (LayoutInflater) poiContentItemView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(String amenity : amenities) {
            // Inflated without a parent, so the row joins the list only through addView below.
            ConstraintLayout amenityItemView = (ConstraintLayout)layoutInflater.inflate(R.layout.ll_poi_view_amenity_item, null);
            TextView amenityItemTextView = amenityItemView.findViewById(R.id.poiAmenityItemTextView);
            amenityItemTextView.setText(getAmenityLabel(amenity));
            ImageView amenityImageView = amenityItemView.findViewById(R.id.poiAmenityItemImageView);
            Drawable amenityDrawable = getAmenityDrawableResourceId(amenity, venue, poi);
            {
                // Icons are tinted with the header text color, not the item text color; SRC_ATOP
                // keeps the icon's shape and replaces its colors. The theme must be set before
                // update, because it is read for every row.
                Integer color = (Integer) theme.getPropertyAsColor("view.poi.amenity.header.color.text");
                amenityDrawable.setColorFilter(color.intValue(), PorterDuff.Mode.SRC_ATOP);
            }
            amenityImageView.setImageDrawable(amenityDrawable);
            poiAmenitiesListLayout.addView(amenityItemView);
            amenityItemTextView.setTextColor((Integer)theme.getPropertyAsColor("view.poi.amenity.item.color.text"));
            amenityItemTextView.setTextSize(theme.getPropertyAsFloat("view.poi.amenity.item.font.size"));
            amenityItemTextView.setTypeface((Typeface)theme.getPropertyAsTypeface("view.poi.amenity.item.font.name"));
            amenityItemView.setBackgroundColor((Integer)theme.getPropertyAsColor("view.poi.amenity.item.color.background"));
        }
    }

    /**
     * Builds a drawable name such as poi_icon_amenity_wifi and looks it up in the context's
     * package; getIdentifier returns 0 when no such drawable exists, and that selects the generic
     * icon.
     */
    private Drawable getAmenityDrawableResourceId(String amenityName, Venue venue, POI poi) {
        int amenityResourceId;
        String amenityDrawableFilename = "poi_icon_amenity_" + amenityName;
        String resourcePackageName = poiContentItemView.getContext().getPackageName();
        amenityResourceId = poiContentItemView.getResources().getIdentifier(amenityDrawableFilename, "drawable", resourcePackageName);
        if (amenityResourceId == 0) {
            Logger.debug(TAG, "Defaulting to generic amenity icon for amenity [" + amenityName + "] for poi [" + poi + "] at venue [" + venue + "]");
            amenityResourceId = R.drawable.poi_icon_amenity_generic;
        }
        return poiContentItemView.getResources().getDrawable(amenityResourceId, null/*theme*/);
    }

    private String getAmenityLabel(String amenityName) {
        // A name like wifi maps to the string resource ll_poi_amenity_wifi in the application's
        // package; if that resource is absent, the amenity name itself is shown.
        String poiAmenityLabelResourceName = "ll_poi_amenity_" + amenityName;
        String resourcePackageName = poiContentItemView.getContext().getApplicationContext().getPackageName();
        int poiAmenityLabelResourceId = poiContentItemView.getResources().getIdentifier(poiAmenityLabelResourceName, "string", resourcePackageName);
        if(poiAmenityLabelResourceId == 0) {
            return amenityName;
        } else {
            String amenityLabel = poiContentItemView.getResources().getString(poiAmenityLabelResourceId);
            return amenityLabel;
        }
    }

    @Override
    protected void theme() {
        DefaultTheme.textView(amenitiesHeaderTextView, theme, "view.poi.amenity.header");
    }

}
