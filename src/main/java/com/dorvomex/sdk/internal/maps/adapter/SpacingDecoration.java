/*
 * Makes the search list look like rounded sections. For each row it picks a top, middle, bottom or
 * complete section background and a separator visibility, based on the row's view type and the
 * type of the row after it. It also adds outer spacing. A header always opens a section, and a
 * section closes at the row before the next header or at the last row. Example with [Header, POI,
 * POI, Header, Suggestion]: 0 is a top section, 1 is middle, 2 is bottom because a header follows,
 * 3 is top, and 4 is bottom with bottom spacing. Separators are also set in
 * SearchResultsAdapter.onBindViewHolder, so both places need changing together.
 */
package com.dorvomex.sdk.internal.maps.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.maps.holder.SearchResultsViewHolder;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // For a view that has no adapter position, this is NO_POSITION (-1). The adapter then
        // returns -1 as the type, neither branch below matches, and only the left and right
        // spacing are set.
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        RecyclerView.Adapter adapter = parent.getAdapter();

        SearchResultsViewHolder holder = (SearchResultsViewHolder)parent.getChildViewHolder(view);
        int viewType = adapter.getItemViewType(position);
        if (SearchResultsAdapter.HEADER_ROW == viewType) {
            // A header gets spacing above it and none below, so it joins up with the rows under
            // it.
            outRect.top = spacing;
            outRect.bottom = 0;
            view.setBackgroundResource(R.drawable.search_top_section_drawable);
            holder.hideSeparator();
        } else if (SearchResultsAdapter.SEARCH_SUGGESTION_ROW == viewType || SearchResultsAdapter.POI_ROW == viewType) {
            // The first row opens the list. If it is the only row, or a header follows it, it
            // forms a complete section on its own. Otherwise it is the top of a section.
            if (0 == position) {
                // top of list
                outRect.top = spacing;
                outRect.bottom = 0;
                if (itemCount > 1) {
                    int nextViewType = adapter.getItemViewType(position + 1);
                    if (SearchResultsAdapter.HEADER_ROW == nextViewType) {
                        view.setBackgroundResource(R.drawable.search_complete_section_drawable);
                        holder.hideSeparator();
                    } else {
                        view.setBackgroundResource(R.drawable.search_top_section_drawable);
                        holder.showSeparator();
                    }
                } else {
                    holder.hideSeparator();
                    view.setBackgroundResource(R.drawable.search_complete_section_drawable);
                }
            } else if (position == itemCount - 1) {
                // bottom of list
                holder.hideSeparator();
                // The last row always closes its section and gets spacing below it.
                view.setBackgroundResource(R.drawable.search_bottom_section_drawable);
                outRect.top = 0;
                outRect.bottom = spacing;
            } else {
                // Everything else
                holder.showSeparator();
                outRect.top = 0;
                outRect.bottom = 0;
                // A row in the middle that comes just before a header closes its section, so its
                // separator is hidden.
                int nextViewType = adapter.getItemViewType(position + 1);
                if (SearchResultsAdapter.HEADER_ROW == nextViewType) {
                    view.setBackgroundResource(R.drawable.search_bottom_section_drawable);
                    holder.hideSeparator();
                } else {
                    view.setBackgroundResource(R.drawable.search_middle_section_drawable);
                    holder.showSeparator();
                }
            }
        }

        // Every row gets the same horizontal spacing, whatever its type.
        outRect.left  = spacing;
        outRect.right = spacing;
    }
}
