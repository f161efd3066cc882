/*
 * Renders a POI's display tags as tappable, pill-shaped TextViews laid out by a ConstraintLayout
 * Flow helper. Tapping a tag logs a user action and runs a map search for that tag's text.
 * shouldShow requires at least one display tag and an empty amenities array. update empties the
 * item view except for the Flow, creates one view per tag with a generated id, and gives those ids
 * to the Flow.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.ArrayList;
import java.util.List;

class POITagViewController extends POIContentItemViewController {

    private Flow poiViewTagFlow;

    public POITagViewController(ViewGroup container, POIViewController poiViewController) {
        super(container, poiViewController);
        poiViewTagFlow = poiContentItemView.findViewById(R.id.poiViewTagFlow);
    }

    @Override
    boolean shouldShow(Venue venue, POI poi) {
        // A POI with any amenities never shows this tag section, even if it has display tags.
        return !Util.nullSafe(poi.getDisplayTags()).isEmpty() && poi.getAmenities().length == 0;
    }

    @Override
    void update(Venue venue, POI poi) {
        // Clears the previous POI's tag views before new ones are added.
        removeExistingTextViewsButNotFlow();
        // Render one tappable TextView per display tag.
        List<Integer> textViewIds = new ArrayList<>();
        for(String tag: poi.getDisplayTags()) {
            TextView textView = new TextView(poiContentItemView.getContext());

            // The Flow references children by id, so each new view needs a distinct one.
            overwriteResourceIdOfTemplateWithNewUniqueId(textView);

            textView.setText(tag);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs the tap with venue and POI ids passed as alternating key and value
                    // entries.
                    Session.submitUserAction("poiTagTapped", new String[]{"venueId", venue.getId(), "poiId", poi.getId()});
                    // The search text is read back from the tapped view, which is the tag itself.
                    poiViewController.getMapViewController().searchAndDisplayResultsOnMap(((TextView) view).getText().toString(), true);
                }
            });

            // Paddings in PX, taking into account the density of the device.
            int paddingDp = 4;
            // If this gives 8 px (density 2.0), padding is 16 px left and right and 8 px top and
            // bottom.
            int paddingPx = Util.dipToPx(poiContentItemView.getContext(), paddingDp);
            textView.setPadding(2 * paddingPx, paddingPx, 2 * paddingPx, paddingPx);
            DefaultTheme.textView(textView, theme, "view.poi.detail.tag.default");
            textView.setBackground(poiContentItemView.getContext().getDrawable(R.drawable.ll_rounded_corners_100dp_blue_outline));

            poiContentItemView.addView(textView);
            textViewIds.add(textView.getId());
        }

        // Let the Flow lay out the newly added views by referencing their IDs
        int [] intArrayOfIds = new int[textViewIds.size()];

        // Unboxes the collected ids because setReferencedIds takes an int array.
        for(int index = 0; index < intArrayOfIds.length; index++){
            intArrayOfIds[index] = textViewIds.get(index).intValue();
        }

        // The ids keep creation order, so the Flow lays out tags in the order getDisplayTags
        // returned them.
        poiViewTagFlow.setReferencedIds(intArrayOfIds);
    }

    private void removeExistingTextViewsButNotFlow() {
        // This also removes the Flow, since it is a child of the same view.
        poiContentItemView.removeAllViews();
        // Re-add the Flow, since it needs to reference the new TextViews
        poiContentItemView.addView(poiViewTagFlow);
    }

    private void overwriteResourceIdOfTemplateWithNewUniqueId(View view) {
        // Give each new view a unique ID so the Flow can reference it
        int uniqueViewId = View.generateViewId();
        view.setId(uniqueViewId);
    }

    @Override
    protected void theme() {}
}
