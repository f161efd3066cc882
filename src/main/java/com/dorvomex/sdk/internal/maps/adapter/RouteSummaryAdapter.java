/*
 * Fills a RecyclerView with the segments of a navigation route. Each row shows the segment's
 * primary and secondary text, an icon chosen from its position and level change, and, for security
 * segments, either a closure notice or an estimated time. The theme must be set before any holder
 * is created, because the RouteViewHolder constructor reads colours, typefaces and sizes from it.
 * onBindViewHolder also reads it for the row background. A tap on a row moves selectedIndex,
 * rebinds the old and new rows so the highlight moves, and reports the new position to the
 * registered OnSearchItemSelectionListener.
 */
package com.dorvomex.sdk.internal.maps.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.model.SegmentProperty;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.Theme;

import java.util.List;

public class RouteSummaryAdapter extends RecyclerView.Adapter<RouteSummaryAdapter.RouteViewHolder> {

    /**
     * Read in the holder constructor and in onBindViewHolder, so it has to be set before the
     * adapter is attached to a RecyclerView.
     */
    private Theme theme;

    public interface OnSearchItemSelectionListener {
        void onSearchItemClick(int position);
    }

    private List<NavigationSegment> routeList;
    private OnSearchItemSelectionListener itemSelectionListener;

    /**
     * A value of -1 means no row is highlighted. onBindViewHolder compares this value with each
     * holder's adapter position.
     */
    private int selectedIndex = -1;

    /**
     * Does not notify the adapter, so visible rows pick up the new selection only when they are
     * next rebound.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public RouteSummaryAdapter(List<NavigationSegment> routeList) {
        this.routeList = routeList;
    }

    public OnSearchItemSelectionListener getItemSelectionListener() {
        return itemSelectionListener;
    }

    public void setItemSelectionListener(OnSearchItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }


    /**
     * The holder is an inner class so that it can read the adapter's theme, routeList and
     * itemSelectionListener.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * This field hides RecyclerView.ViewHolder.itemView, but the constructor points both at
         * the same inflated view.
         */
        public View itemView;
        public ImageView routeStepImageView;
        public TextView routeStepTitleTextView;
        public TextView routeStepSubtitleTextView;
        public TextView isTemporarilyClosedTextView;
        public TextView securityEstimatedTimeTextView;


        public RouteViewHolder(View view) {
            super(view);
            itemView = view;
            routeStepImageView = (ImageView) itemView.findViewById(R.id.routeStepImageView);
            routeStepTitleTextView = (TextView) itemView.findViewById(R.id.routeStepTitleTextView);
            routeStepSubtitleTextView = (TextView) itemView.findViewById(R.id.routeStepSubtitleTextView);
            isTemporarilyClosedTextView = (TextView) itemView.findViewById(R.id.isTemporarilyClosedTextView);
            securityEstimatedTimeTextView = (TextView) itemView.findViewById(R.id.securityEstimatedTimeTextView);

            // Theme properties are applied here one by one, and then DefaultTheme.textView runs
            // with the same key prefixes. Whatever DefaultTheme sets therefore comes last and can
            // overwrite these values.
            routeStepTitleTextView.setTextColor( theme.getPropertyAsColor("view.routesummary.item.secondary.color.text") );
            routeStepTitleTextView.setBackgroundColor( theme.getPropertyAsColor("view.routesummary.item.secondary.color.background") );
            routeStepTitleTextView.setTypeface( theme.getPropertyAsTypeface("view.routesummary.item.secondary.font.name") );
            routeStepTitleTextView.setTextSize( theme.getPropertyAsFloat("view.routesummary.item.secondary.font.size") );

            routeStepSubtitleTextView.setTextColor( theme.getPropertyAsColor("view.routesummary.item.primary.color.text") );
            routeStepSubtitleTextView.setBackgroundColor( theme.getPropertyAsColor("view.routesummary.item.primary.color.background") );
            routeStepSubtitleTextView.setTypeface( theme.getPropertyAsTypeface("view.routesummary.item.primary.font.name") );
            routeStepSubtitleTextView.setTextSize( theme.getPropertyAsFloat("view.routesummary.item.primary.font.size") );

            DefaultTheme.textView(routeStepTitleTextView, theme, "view.routesummary.item.secondary");
            DefaultTheme.textView(routeStepSubtitleTextView, theme, "view.routesummary.item.primary");

            routeStepImageView.setBackgroundColor( theme.getPropertyAsColor("view.routesummary.item.icon.color.background") );

            // Acts as a placeholder icon until displayAppropriateSegmentImageIcon replaces it
            // during bind. It also stays in place if the route list is empty.
            routeStepImageView.setImageResource(SegmentProperty.STARTING.getResId());
        }

        /**
         * Forwards the current adapter position and skips NO_POSITION, which is returned while the
         * holder is being removed or is not yet laid out. onBindViewHolder installs its own
         * anonymous listener on itemView.
         */
        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            if (itemSelectionListener != null && RecyclerView.NO_POSITION != adapterPosition) {
                itemSelectionListener.onSearchItemClick(adapterPosition);
            }
        }

        public void onBind(NavigationSegment navigationSegment) {
            routeStepTitleTextView.setText(navigationSegment.getSecondaryText());
            routeStepSubtitleTextView.setText(navigationSegment.getPrimaryText());

            handlePossiblyClosedSecurityCheckpoint(navigationSegment);
            displayAppropriateSegmentImageIcon(navigationSegment);
        }

        /**
         * Both views are hidden and cleared first, so a recycled row that once showed a security
         * segment shows neither view for any other segment type.
         */
        private void handlePossiblyClosedSecurityCheckpoint(NavigationSegment navigationSegment) {
            isTemporarilyClosedTextView.setVisibility(View.GONE);
            isTemporarilyClosedTextView.setText("");
            securityEstimatedTimeTextView.setVisibility(View.GONE);
            securityEstimatedTimeTextView.setText("");

            // For a security segment, a closed checkpoint shows only the closure text and an open
            // one shows only the estimated time, never both.
            if (SegmentProperty.getSegmentPropertyByType(navigationSegment.getType()).equals(SegmentProperty.SECURITY)) {
                if(navigationSegment.getIsTemporarilyClosed()) {
                    isTemporarilyClosedTextView.setVisibility(View.VISIBLE);
                    isTemporarilyClosedTextView.setText(navigationSegment.getSegmentClosedText());
                } else {
                    securityEstimatedTimeTextView.setVisibility(View.VISIBLE);
                    securityEstimatedTimeTextView.setText(navigationSegment.getEstimatedTimeText());
                }
            }
        }

        /**
         * Matches by reference, so the first and last icons depend on the segment being the same
         * object stored in routeList. A route with one segment matches the first check and gets
         * the starting icon. For middle segments, a level difference of 0 gives the flat icon, a
         * difference of 1 or more gives the up icon, and a negative difference such as -2 gives
         * the down icon.
         */
        private void displayAppropriateSegmentImageIcon(NavigationSegment navigationSegment) {
            if (routeList.size() != 0) {
                int resId;

                if (navigationSegment == routeList.get(0)) {
                    resId = SegmentProperty.STARTING.getResId();
                } else if (navigationSegment == routeList.get(routeList.size() - 1)) {
                    resId = SegmentProperty.ENDING.getResId();
                } else {
                    SegmentProperty segmentProperty = SegmentProperty.getSegmentPropertyByType(navigationSegment.getType());
                    if (navigationSegment.getLevelDifference() == 0) {
                        resId = segmentProperty.getResId();
                    } else if (navigationSegment.getLevelDifference() >= 1) {
                        resId = segmentProperty.getResIdUp();
                    } else {
                        resId = segmentProperty.getResIdDown();
                    }
                }

                routeStepImageView.setImageResource(resId);
            }
        }
    }

    @Override
    public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_navigation_route_row, parent, false);
        RouteViewHolder vh = new RouteViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RouteViewHolder holder, final int position) {

        // Binds by holder.getAdapterPosition() rather than the position parameter. Data is bound
        // only when Util.iIsInRangeIE passes for that position with bounds 0 and routeList.size().
        if (Util.iIsInRangeIE(holder.getAdapterPosition(), 0, routeList.size())) {
            holder.onBind(routeList.get(holder.getAdapterPosition()));
        }

        // Looked up on every bind because the holder keeps no field for this view.
        View navigationSelectionIndicatorImageView = holder.itemView.findViewById(R.id.navigationSelectionIndicatorImageView);

        // The active or default container colour is set on both paths, so a recycled row never
        // keeps a stale highlight.
        if (holder.getAdapterPosition() == selectedIndex) {
            navigationSelectionIndicatorImageView.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.item.container.active"));
        } else {
            navigationSelectionIndicatorImageView.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(theme.getPropertyAsColor("view.routesummary.item.container.default"));
        }

        // A new listener is created on each bind and reads the position at tap time, not at bind
        // time, so it stays correct after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (RecyclerView.NO_POSITION == adapterPosition) {
                    return;
                }
                // Rebinds both the previously selected row and the new one, so the highlight
                // moves. For example, with row 2 selected, tapping row 5 rebinds rows 2 and 5 and
                // then reports 5 to the listener.
                int lastSelectedItem = selectedIndex;
                selectedIndex = adapterPosition;
                notifyItemChanged(lastSelectedItem);
                notifyItemChanged(selectedIndex);
                if (getItemSelectionListener() != null) {
                    getItemSelectionListener().onSearchItemClick(selectedIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return routeList.size();
    }

    /**
     * Draws a divider below each item in the RecyclerView.
     */
    public static class DividerDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        public DividerDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.ll_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans from the parent's left padding to its full width. Its top sits
            // just under each attached child plus that child's bottom margin. For example, a child
            // bottom of 120 with a margin of 8 and a divider 2 px tall draws from y 128 to y 130.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth();
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    public void setTheme(Theme theme) {
        // Existing holders keep the styling they were given in their constructor. Only newly
        // created holders and later binds use the new theme.
        this.theme = theme;
        theme();
    }

    private void theme() {
    }
}
