/*
 * Shows a RecyclerView list of alternative security lanes for a map point of interest. Each list
 * entry is a string map with a "securityLane" key and a "poiId" key. At bind time, the lane value
 * is turned into display text through the controller's venue. That text is then looked up in
 * SecurityType's image map to choose between showing an icon and showing plain text. Tapping a row
 * asks the MapViewController to open the popup for that lane's point-of-interest id.
 */
package com.dorvomex.sdk.internal.maps.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.maps.model.SecurityType;

import java.util.List;
import java.util.Map;

public class OtherSecurityLanesAdapter extends RecyclerView.Adapter<OtherSecurityLanesAdapter.OtherSecurityLaneViewHolder> {
    private static final boolean DEBUG = false;

    private static String TAG = "OtherSecurityLanesAdapter";

    private MapViewController mapViewController;

    /**
     * Each map is read only for its "securityLane" and "poiId" entries. A missing key passes null
     * on to the venue lookup or to the popup call.
     */
    private List<Map<String, String>> otherSecurityLanes;

    public OtherSecurityLanesAdapter(MapViewController mapViewController, List<Map<String, String>> otherSecurityLanes) {
        this.mapViewController = mapViewController;
        this.otherSecurityLanes = otherSecurityLanes;
    }

    @Override
    public OtherSecurityLaneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View otherSecurityLaneView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_poi_view_other_security_lanes_item, parent, false);
        OtherSecurityLaneViewHolder otherSecurityLaneViewHolder = new OtherSecurityLaneViewHolder(otherSecurityLaneView);
        return otherSecurityLaneViewHolder;
    }

    @Override
    public void onBindViewHolder(OtherSecurityLaneViewHolder otherSecurityLaneViewHolder, int position) {
        otherSecurityLaneViewHolder.onBind(otherSecurityLanes.get(position));
    }

    @Override
    public int getItemCount() {
        return otherSecurityLanes.size();
    }

    /**
     * The holder is an inner class so that its click handler can reach the adapter's
     * mapViewController.
     */
    public class OtherSecurityLaneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View otherSecurityLaneView;
        ImageView otherSecurityImage;
        TextView otherSecurityText;

        String otherSecurityName;
        String otherSecurityPOIId;

        OtherSecurityLaneViewHolder(View otherSecurityLaneView) {
            super(otherSecurityLaneView);
            this.otherSecurityLaneView = otherSecurityLaneView;
            otherSecurityImage = (ImageView) itemView.findViewById(R.id.otherSecurityLaneImageView);
            otherSecurityText = (TextView) itemView.findViewById(R.id.otherSecurityLaneTextView);
            // The holder itself is the click listener, and onClick reads the name and id stored by
            // the most recent onBind.
            otherSecurityLaneView.setOnClickListener(this);
        }

        public void onBind(Map<String, String> otherSecurityLaneMap) {
            // The display text, not the raw lane value, is the key used for the icon lookup on the
            // next line.
            otherSecurityName = mapViewController.getVenue().getSecurityTypeDisplayText("SecurityLane", otherSecurityLaneMap.get("securityLane"));
            otherSecurityPOIId = otherSecurityLaneMap.get("poiId");
            Integer securityResourceId = SecurityType.SECURITY_ID_TO_RESOURCE_IMAGE_ID_MAP.get(otherSecurityName);
            // Both visibilities are set on each path, so a recycled row that last showed an icon
            // can switch back to showing text, and the reverse.
            if (securityResourceId != null) {
                otherSecurityText.setVisibility(View.GONE);
                otherSecurityImage.setVisibility(View.VISIBLE);
                otherSecurityImage.setImageDrawable(otherSecurityLaneView.getResources().getDrawable(securityResourceId));
            } else {
                otherSecurityText.setVisibility(View.VISIBLE);
                otherSecurityImage.setVisibility(View.GONE);
                otherSecurityText.setText(otherSecurityName);
            }
        }

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "Other security click otherSecurityName=[" + otherSecurityName + "] otherSecurityPOIId=[" + otherSecurityPOIId + "]");
            // Uses the id stored by the latest bind, so the tap always matches the lane the row
            // currently shows.
            mapViewController.showPoiPopup(otherSecurityPOIId);
        }
    }
}
