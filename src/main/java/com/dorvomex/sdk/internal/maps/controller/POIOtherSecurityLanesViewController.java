package com.dorvomex.sdk.internal.maps.controller;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.adapter.OtherSecurityLanesAdapter;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.List;

/**
 * Lists the other security lanes of a checkpoint POI, taken from its "otherSecurityLanes"
 * attribute.
 */
class POIOtherSecurityLanesViewController
    extends POIContentItemViewController
{
    private TextView otherSecurityLanesHeaderTextView;

    private RecyclerView poiOtherSecurityLanesRecyclerView;

    private static String otherSecurityLanesKey = "otherSecurityLanes";

    public POIOtherSecurityLanesViewController(ViewGroup container, POIViewController poiViewController) {
        super(container, poiViewController);
        otherSecurityLanesHeaderTextView = container.findViewById(R.id.poiOtherSecurityLanesHeader);
        poiOtherSecurityLanesRecyclerView = (RecyclerView) container.findViewById(R.id.poiOtherSecurityLanesRecyclerView);

        // Convert the text view's text to be upper case, and set text view's text to the upper case string
        String upperCaseString = otherSecurityLanesHeaderTextView.getText().toString().toUpperCase();
        otherSecurityLanesHeaderTextView.setText(upperCaseString);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        return hasOtherSecurityLanes(poi);
    }

    @Override
    void update(Venue venue, POI poi) {
        // The old adapter is dropped before the adapter for the new POI is attached.
        poiOtherSecurityLanesRecyclerView.setAdapter(null); // Clear the previous adapter

        // Unchecked cast: the attribute value must be a List of Map, or the adapter fails when
        // it reads its elements.
        List<java.util.Map<String, String>> poiNameList = (List<java.util.Map<String, String>>) poi.getAdditionalAttributes().get(otherSecurityLanesKey);
        OtherSecurityLanesAdapter otherSecurityLanesAdapter = new OtherSecurityLanesAdapter(poiViewController.getMapViewController(), poiNameList);
        poiOtherSecurityLanesRecyclerView.setAdapter(otherSecurityLanesAdapter);
    }

    /**
     * True only for a security checkpoint whose additional attributes contain the key. The value
     * is not checked, so a key mapped to null still counts.
     */
    public boolean hasOtherSecurityLanes(POI poi) {
        boolean hasOtherSecurityLanes = false;

        // Check if poi is a security check point
        if(poi.getIsSecurityCheckpoint()) {

            // Check if the POI's additional attributes list other security lanes
            if(poi.getAdditionalAttributes() != null) {
                if(poi.getAdditionalAttributes().containsKey(otherSecurityLanesKey)) {
                    hasOtherSecurityLanes = true;
                }
            }
        }

        return hasOtherSecurityLanes;
    }

    @Override
    protected void theme() {
        DefaultTheme.textView(otherSecurityLanesHeaderTextView, theme, "view.poi.otherSecurityLanes.header");
    }
}
