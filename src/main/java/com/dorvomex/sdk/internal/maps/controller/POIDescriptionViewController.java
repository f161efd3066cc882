/*
 * Shows a POI's description capped to a line limit from resources with an end ellipsis, plus a
 * toggle that switches between that collapsed text and the full text. update sets the text,
 * collapses it, and after layout hides the toggle if nothing was cut off. The
 * isDescriptionAbbreviated flag is shared by the toggle's click listener and update. The two show
 * methods each change the line cap, the ellipsis and the toggle label together, so these three
 * stay in step.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.utility.StringUtilities;

class POIDescriptionViewController extends POIContentItemViewController {

    /**
     * Field initializers run after the super constructor returns, so poiContentItemView is already
     * set when these lookups run.
     */
    private TextView poiViewDescriptionTextView = poiContentItemView.findViewById(R.id.poiViewDescriptionTextView);
    private TextView poiViewDescriptionShowMoreOrLessTextView = poiContentItemView.findViewById(R.id.poiViewDescriptionShowMoreOrLessTextView);
    private boolean isDescriptionAbbreviated = true;

    POIDescriptionViewController(ViewGroup poiContentItemView, POIViewController poiViewController) {
        super(poiContentItemView, poiViewController);

        poiViewDescriptionShowMoreOrLessTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flip first, then apply the new state: a tap while collapsed shows the full text
                // and relabels the toggle to show less.
                isDescriptionAbbreviated = !isDescriptionAbbreviated;

                if (isDescriptionAbbreviated) {
                    showAbbreviatedDescription();
                } else {
                    showFullDescription();
                }
            }
        });

    }

    @Override
    boolean shouldShow(Venue venue, final POI poi) {
        // Only POIs whose description is neither null nor empty get this section.
        return !StringUtilities.nullOrEmptyString(poi.getDescription());
    }

    @Override
    void update(Venue venue, final POI poi) {
        poiViewDescriptionTextView.setText(poi.getDescription());

        // We always start by collapsing the description.
        isDescriptionAbbreviated = true;
        showAbbreviatedDescription();

        maybeHideShowMoreOrLessTextView(poi);
    }

    private void maybeHideShowMoreOrLessTextView(final POI poi) {
        // Posted so it runs after the text view has laid out the new text; if there is still no
        // layout, the toggle keeps whatever visibility it had.
        poiViewDescriptionTextView.post(new Runnable() {
            public void run() {
                Layout layout = poiViewDescriptionTextView.getLayout();
                if (layout == null) {
                    return;
                }
                // The lineCount == 0 test below stops getEllipsisCount from being asked about line
                // -1. Example: with a limit of 3, two lines with no ellipsis hide the toggle,
                // while an ellipsis on the last line keeps it visible.
                int lineCount = layout.getLineCount();
                int maxLines = poiViewDescriptionShowMoreOrLessTextView.getResources().getInteger(R.integer.ll_poi_description_short_max_lines);
                // If the laid-out text has no ellipsis and fits the line limit, nothing was
                // cut off and the toggle is hidden.
                if(lineCount <= maxLines && (lineCount == 0 || layout.getEllipsisCount(lineCount - 1) == 0)) {
                    poiViewDescriptionShowMoreOrLessTextView.setVisibility(View.GONE);
                }
                else {
                    poiViewDescriptionShowMoreOrLessTextView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    private void showAbbreviatedDescription() {
        // Reads the same resource limit as the posted check, so collapsing and the toggle test
        // agree on the cap.
        poiViewDescriptionTextView.setMaxLines(poiViewDescriptionShowMoreOrLessTextView.getResources().getInteger(R.integer.ll_poi_description_short_max_lines));
        poiViewDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        poiViewDescriptionShowMoreOrLessTextView.setText(poiViewDescriptionShowMoreOrLessTextView.getResources().getText(R.string.ll_show_more));
    }

    private void showFullDescription() {
        poiViewDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
        poiViewDescriptionTextView.setEllipsize(null);
        poiViewDescriptionShowMoreOrLessTextView.setText(poiViewDescriptionShowMoreOrLessTextView.getResources().getText(R.string.ll_show_less));
    }

    @Override
    protected void theme() {
        DefaultTheme.textView(poiViewDescriptionTextView, theme, "view.poi.detail.description");
        DefaultTheme.textView(poiViewDescriptionShowMoreOrLessTextView, theme, "view.poi.detail.showMoreOrLess");
        // Set after the theme helper runs, so the toggle text is drawn underlined whatever that
        // helper applied.
        poiViewDescriptionShowMoreOrLessTextView.getPaint().setUnderlineText(true);
    }

}
