/*
 * Static helpers for the directions display: one sums segment times into an estimate label, the
 * other shows a closed-route notice.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.maps.model.NavigationSegment;

class NavigationUtil {

    static String calculateEstimatedTimeString(Resources resources, NavigationSegment[] navigationSegments) {

        // Sums the estimated time of every segment; an empty array leaves 0, which prints as "<
        // 1".
        Double estTime = 0d;
        for (NavigationSegment navigationSegment : navigationSegments) {
            estTime = estTime + navigationSegment.getEstimatedTime();
        }

        String estimatedTimeString = resources.getString(R.string.ll_directions_summary_est) + " ";
        // Totals under 1 show "< 1"; other totals are rounded half up, so 2.5 shows as 3 after the
        // localized prefix and a space.
        if (estTime < 1) {
            estimatedTimeString = estimatedTimeString + "< 1";
        } else {
            estimatedTimeString = estimatedTimeString + Math.round(estTime);
        }

        return estimatedTimeString;
    }

    static void markWholeRouteClosedIfContainsOneClosedSegment(TextView poiNavigationNotificationRouteClosed, NavigationSegment[] navigationSegments) {
        // Hidden first so a notice from an earlier route is cleared; only the first closed
        // segment's text is shown.
        poiNavigationNotificationRouteClosed.setVisibility(View.GONE);
        for(NavigationSegment navigationSegment : navigationSegments) {
            if(navigationSegment.getIsTemporarilyClosed()) {
                poiNavigationNotificationRouteClosed.setText(navigationSegment.getSegmentClosedText());
                poiNavigationNotificationRouteClosed.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

}
