/*
 * Shows a mixed list of search results in a RecyclerView, picking one of three row layouts from
 * each item's runtime type: suggestion, header, or anything else as a POI row. getItemViewType
 * maps an item to a type constant, onCreateViewHolder inflates the matching layout and inner
 * holder, and onBindViewHolder passes the item to that holder and sets its separator. Holders take
 * their colors from the MapViewController's theme when they are created. POI and suggestion rows
 * report clicks by adapter position to the listener given to setItemSelectionListener. Both remove
 * methods swap in a filtered copy of the list and refresh every row.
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
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.controller.MapViewController;
import com.dorvomex.sdk.internal.maps.holder.SearchResultsViewHolder;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.internal.maps.model.searchresult.SuggestionSearchResult;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.Theme;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsViewHolder> {
    private static final String TAG = "SearchResultsAdapter";
    /**
     * The constructor keeps the caller's list itself. The remove methods replace it with a new
     * ArrayList, so after any removal, changes the caller makes to its own list no longer reach
     * the adapter.
     */
    public List<SearchResult> searchResults_Data;
    private OnSearchItemSelectionListener itemSelectionListener;
    private MapViewController mapViewController;

    /**
     * SpacingDecoration compares against these constants, so they must stay distinct and keep
     * matching what getItemViewType returns.
     */
    static final int HEADER_ROW = 0;
    static final int SEARCH_SUGGESTION_ROW = 1;
    static final int POI_ROW = 2;

    public SearchResultsAdapter(List<SearchResult> data, MapViewController mapViewController) {
        this.searchResults_Data = data;
        this.mapViewController = mapViewController;
    }

    public void setItemSelectionListener(OnSearchItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    /**
     * Keeps every item that is not a SuggestionSearchResult, in order, so [Header, Suggestion,
     * POI] becomes [Header, POI]. A full refresh is needed because the positions after any removed
     * row shift.
     */
    public void removeSearchSuggestionResults() {
        List<SearchResult> filteredSearchResults = new ArrayList<>();
        for (SearchResult searchResult : searchResults_Data) {
            if (!(searchResult instanceof SuggestionSearchResult)) {
                filteredSearchResults.add(searchResult);
            }
        }

        searchResults_Data = filteredSearchResults;

        notifyDataSetChanged();
    }

    /**
     * Same filter as above, but it drops HeaderSearchResult items instead, so [Header, Suggestion,
     * POI] becomes [Suggestion, POI].
     */
    public void removeHeaderSearchResults() {
        List<SearchResult> filteredSearchResults = new ArrayList<>();
        for (SearchResult searchResult : searchResults_Data) {
            if (!(searchResult instanceof HeaderSearchResult)) {
                filteredSearchResults.add(searchResult);
            }
        }

        searchResults_Data = filteredSearchResults;

        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public SearchResultsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // These branches must cover every value getItemViewType can return. Its -1 for a position
        // that Util.iIsInRangeIE rejects falls through to the exception below.
        if (viewType == HEADER_ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_search_header_row, parent, false);
            return new HeaderHolder(view);
        } else     if (viewType == SEARCH_SUGGESTION_ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_search_search_suggestion_row, parent, false);
            return new SearchSuggestionHolder(view);
        } else if (viewType == POI_ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_search_poi_row, parent, false);
            return new POIHolder(view);
        }

        throw new IllegalStateException("Unrecognized viewType=[" + viewType + "]");
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(SearchResultsViewHolder holder, int position) {
        // If Util.iIsInRangeIE rejects the position, nothing is bound and the holder keeps
        // whatever it last showed. Only the last row hides its separator: with 3 items, position 2
        // hides it and positions 0 and 1 show it.
        if (Util.iIsInRangeIE(position, 0L, searchResults_Data.size())) {
            holder.onBindModel(searchResults_Data.get(position));
            if (searchResults_Data.size() == position + 1) {
                holder.hideSeparator();
            } else {
                holder.showSeparator();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Suggestions are checked before headers. Every other SearchResult, including the "Current
        // Location" entry, becomes a POI row.
        if (Util.iIsInRangeIE(position, 0L, searchResults_Data.size())) {
            if (searchResults_Data.get(position) instanceof SuggestionSearchResult) {
                viewType = SEARCH_SUGGESTION_ROW;
            } else if (searchResults_Data.get(position) instanceof HeaderSearchResult) {
                viewType = HEADER_ROW;
            } else {
                viewType = POI_ROW;
            }
        } else {
            viewType = -1;
        }
        return viewType;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return searchResults_Data.size();
    }

@Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {

    }

    /**
     * Read from the controller on each call. Holders created later get the current theme, while
     * existing holders keep the colors applied in their constructors.
     */
    private Theme getTheme() {
        return mapViewController.getTheme();
    }

    /**
     * Receives the adapter position, which the receiver can use to index searchResults_Data.
     */
    public interface OnSearchItemSelectionListener {
        void onSearchItemClick(int adapterPosition);
    }

    /**
     * Row for a POI or for the current location: an icon, a title and an info line, with themed
     * text and separator colors.
     */
    public class POIHolder extends SearchResultsViewHolder {

        public ImageView searchPOIImageView;
        public TextView poiInfoTextView;

        public POIHolder(View view) {
            super(view);
            searchPOIImageView = (ImageView) view.findViewById(R.id.searchPOIImageView);
            titleTextView = (TextView) view.findViewById(R.id.titlepoi);
            poiInfoTextView = (TextView) view.findViewById(R.id.infopoi);
            separator = view.findViewById(R.id.separator);

            // Use the theme to update the color of the text (title and info)
            DefaultTheme.textView(titleTextView, getTheme(), "view.search.results.result.title");
            DefaultTheme.textView(poiInfoTextView, getTheme(), "view.search.results.result.info");

            separator.setBackgroundColor(getTheme().getPropertyAsColor("view.search.results.separator.color.background"));
            separator.invalidate();
        }

        @Override
        public void onClick(View v) {
            // A click is dropped when no listener is set or when the holder currently has no
            // adapter position.
            if (null != itemSelectionListener) {
                int adapterPosition = getAdapterPosition();
                if (RecyclerView.NO_POSITION != adapterPosition) {
                    itemSelectionListener.onSearchItemClick(adapterPosition);
                }
            }
        }

        @Override
        public void onBindModel(SearchResult searchResult) {
            final String name = searchResult.getName();
            if ("Current Location".equalsIgnoreCase(name)) {
                bindCurrentLocation();
            } else if (null != name && null != searchResult.getIcon() && null != searchResult.getBuilding()) {
                bindPOI(searchResult.getPoiId(), name, searchResult.getIcon(), searchResult.getBuilding(), searchResult.getGate());
            } else {
                POIDatabase.OnLoadPoiListener onLoadPoiListener = new POIDatabase.OnLoadPoiListener() {
                    @Override
                    public void onLoadPoi(POI poi) {
                        bindPOI(poi.getId(), poi.getName(), poi.getIcon(), poi.getBuilding(), poi.getGate());
                    }
                };
                POIDatabase poiDatabase = mapViewController.getVenue().poiDatabase();
                poiDatabase.loadPOI(searchResult.getPoiId(), onLoadPoiListener);
            }
        }

        private void bindCurrentLocation() {
            ViewGroup.LayoutParams layoutParams = searchPOIImageView.getLayoutParams();

            setTitle("Current Location");
            searchPOIImageView.setImageResource(R.drawable.map_icon_my_location_map_centered_at_current_location);
            // Holders are reused, so the size is set here explicitly. Otherwise a row that earlier
            // showed a POI icon at ll_mdu_9 would keep that size.
            layoutParams.height = searchPOIImageView.getResources().getDimensionPixelSize(R.dimen.ll_mdu_4);
            layoutParams.width = searchPOIImageView.getResources().getDimensionPixelSize(R.dimen.ll_mdu_4);
            searchPOIImageView.setLayoutParams(layoutParams);

            // Hidden only for the current location. bindPOI makes it visible again, because this
            // holder may later be reused for a POI.
            poiInfoTextView.setVisibility(View.GONE);
        }

        private void bindPOI(String poiId, String name, String icon, String building, String gate) {
            ViewGroup.LayoutParams layoutParams = searchPOIImageView.getLayoutParams();

            setTitle(name);
            // The image view is cleared first. With a null icon or a failed load, only a warning
            // is logged, so the view stays empty and keeps its previous size.
            searchPOIImageView.setImageDrawable(null);
            if (null != icon) {
                try {
                    // Util.loadPOIIcon can throw IOException. The ll_mdu_9 size is applied only
                    // after a successful load.
                    searchPOIImageView.setImageDrawable(Util.loadPOIIcon(searchPOIImageView.getContext(), searchPOIImageView.getResources(), icon));
                    layoutParams.height = searchPOIImageView.getResources().getDimensionPixelSize(R.dimen.ll_mdu_9);
                    layoutParams.width = searchPOIImageView.getResources().getDimensionPixelSize(R.dimen.ll_mdu_9);
                    searchPOIImageView.setLayoutParams(layoutParams);
                } catch (IOException ioe) {
                    Logger.warning(TAG, "Could load POI image [" + icon + "] because: " + ioe.getCause());
                }
            } else {
                Logger.warning(TAG, "No icon image found for poiId [" + poiId + "]");
            }
            // The info line is built by Util.locationLabel from the building and gate.
            poiInfoTextView.setText(Util.locationLabel(poiInfoTextView.getContext(), building, gate));
            poiInfoTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Header row: only a title, colored with the header theme key and set to the result's name.
     */
    public class HeaderHolder extends SearchResultsViewHolder {

        public HeaderHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.searchTitleTextView);

            // Use the theme to update the color of the header text
            DefaultTheme.textView(titleTextView, getTheme(), "view.search.results.header");
        }

        @Override
        public void onBindModel(SearchResult searchResult) {
            setTitle(searchResult.getName());
        }
    }

    /**
     * Suggestion row: a title plus a themed separator. Clicks are reported to the listener the
     * same way as for POI rows.
     */
    public class SearchSuggestionHolder extends SearchResultsViewHolder {
        public SearchSuggestionHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.title_search_suggestion);
            separator = view.findViewById(R.id.separator);

            // Use the theme to update the color of the title text
            DefaultTheme.textView(titleTextView, getTheme(), "view.search.results.result.title");

            separator.setBackgroundColor(getTheme().getPropertyAsColor("view.search.results.separator.color.background"));
            separator.invalidate();
        }

        @Override
        public void onClick(View v) {
            if (null != itemSelectionListener) {
                int adapterPosition = getAdapterPosition();
                if (RecyclerView.NO_POSITION != adapterPosition) {
                    itemSelectionListener.onSearchItemClick(adapterPosition);
                }
            }
        }

        @Override
        public void onBindModel(SearchResult searchResult) {
            setTitle(searchResult.getName());
        }
    }
}
