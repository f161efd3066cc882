/*
 * Runs the map's search overlay: the query field, five result lists (popular, suggestions,
 * suggested locations, other locations, recent), the levels and directions buttons, a "more
 * results on other levels" tooltip, a location log area with two editable location parameters, and
 * an "about:" info dialog. Typing hands each non-empty query to a SearchController built around
 * the function from createSearchFunction. That function fetches term suggestions, then locations
 * matching them, and fills the lists. Choosing an entry either searches the map for that term or
 * opens a POI popup, and records it in the recent list. The text watcher is detached around every
 * programmatic text change so that change starts no search. The overlay joins the map's back stack
 * while shown so the back key can close it.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.adapter.DividerDecoration;
import com.dorvomex.sdk.internal.maps.adapter.SearchResultsAdapter;
import com.dorvomex.sdk.internal.maps.adapter.SpacingDecoration;
import com.dorvomex.sdk.internal.maps.controller.api.SearchApiController;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.internal.maps.model.searchresult.SuggestionSearchResult;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.internal.maps.view.Fader;
import com.dorvomex.sdk.location.FusedLocationProvider_IndoorAtlas_GooglePlayServices;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.VenueDatabase;
import com.dorvomex.sdk.maps.model.Versions;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;
import com.dorvomex.sdk.maps.view.LLDialogFragment;
import com.dorvomex.sdk.maps.view.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Implements BackStackItem so the map view controller can offer back presses to the open search
 * overlay; displaySearchInterface and hideSearchInterface add and remove it.
 */
final class SearchViewController implements BackStackItem {


    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "SearchViewController";

    private ImageView levelsButtonImageView;
    private TextView levelsButtonTextView;
    private ImageView directionsButtonImageView;
    private TextView directionsButtonTextView;
    private ViewGroup noSearchResults;
    /**
     * Kept in a field so setSearchTextFieldSafely and
     * clearSearchTextFieldAndShowDefaultSearchResultLists can remove and re-add the same listener
     * around their setText calls.
     */
    private TextWatcher searchTextWatcher;


    private MapViewController mapViewController;
    private ViewGroup ll_map_view;
    private ViewGroup ll_map_view_search;
    private Resources contextResources;
    private View searchBackgroundView;
    private NestedScrollView searchResultsNestedScrollView;
    private TextView levelTextView;
    private TextView locationLogging;
    /**
     * Editable copies of two static location-provider parameters, filled in initWidgets and
     * written back by buttonChangeParams.
     */
    private EditText locationParamConsistency;
    private EditText locationParamDurability;
    private Button buttonChangeParams;

    private ViewGroup levelsButtonMoreResultsTooltip;
    private ImageView levelsButtonMoreResultsTooltipIcon;
    private TextView levelsButtonMoreResultsTooltipText;
    private Fader levelsButtonMoreResultsTooltipFader;
    private View levelsButtonMoreResultsIcon;
    private TextView searchTextView;
    private ImageButton clearTextButton;
    /**
     * Set true in displaySearchInterface and false in hideSearchInterface; onBackPressed acts only
     * when this flag is true and the overlay group is visible.
     */
    private boolean searchInterfaceShown = false;
    private ImageView searchIcon;

    /**
     * Each section pairs a RecyclerView, its adapter and a backing list; the same list is given to
     * the adapter's constructor and to every populate call for that section.
     */
    private RecyclerView searchResults_PopularSearches_RecyclerView;
    private SearchResultsAdapter searchResults_PopularSearches_Adapter;
    private List<SearchResult> searchResults_PopularSearches_Data = new ArrayList<SearchResult>();
    private RecyclerView searchResults_SearchSuggestions_RecyclerView;
    private SearchResultsAdapter searchResults_SearchSuggestions_Adapter;
    private List<SearchResult> searchResults_SearchSuggestions_Data = new ArrayList<SearchResult>();
    private RecyclerView searchResults_SuggestedLocations_RecyclerView;
    private SearchResultsAdapter searchResults_SuggestedLocations_Adapter;
    private List<SearchResult> searchResults_SuggestedLocations_Data = new ArrayList<SearchResult>();
    private RecyclerView searchResults_OtherLocations_RecyclerView;
    private SearchResultsAdapter searchResults_OtherLocations_Adapter;
    private List<SearchResult> searchResults_OtherLocations_Data = new ArrayList<SearchResult>();
    /**
     * The recent section has no list field here; its data is owned by
     * recentlyViewedSearchResultsController so it can be saved per venue.
     */
    private RecyclerView searchResults_RecentSearchResults_RecyclerView;
    private SearchResultsAdapter searchResults_RecentSearchResults_Adapter;

    /**
     * Null until setTheme; theme() calls theme.getPropertyAsColor directly, so setTheme must be
     * given a non-null theme.
     */
    private Theme theme;

    private SearchController searchController;

    /**
     * The venue's search source and the search function are handed to the SearchController before
     * initWidgets builds the views; ll_map_view_search must be found first because initWidgets
     * looks the clear button and query field up inside it.
     */
    public SearchViewController(ViewGroup ll_map_view, MapViewController mapViewController) {
        this.ll_map_view = ll_map_view;
        ll_map_view_search = (ViewGroup) ll_map_view.findViewById(R.id.ll_map_view_search);
        this.mapViewController = mapViewController;
        this.contextResources = mapViewController.getContext().getResources();
        // The function from createSearchFunction reads the searchController field when it runs,
        // not when it is built, so it works once this assignment has finished.
        this.searchController = new SearchController(this.mapViewController.getVenue().search(), createSearchFunction(), mapViewController);
        initWidgets();
    }

    /**
     * Builds the two-stage search run for each partial query: get term suggestions, show them,
     * then search locations for those terms near the current floor and position, and split the
     * hits into the suggested and other sections.
     */
    private Func1<String, Observable> createSearchFunction() {
        return new Func1<String, Observable>() {
            @Override
            public Observable call(final String partialQuery) {
                // Suggestions are requested from the controller for the raw partial query, for
                // example "caf".
                Observable searchSuggestionsObservable = searchController.searchForTermsMatchingPartialQuery(partialQuery);
                searchSuggestionsObservable.subscribe(new Subscriber<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The second argument names the failing stage so errors from the two
                        // searches can be told apart.
                        searchController.handleSearchError(e, "searchSuggestionsObservable");
                    }

                    @Override
                    public void onNext(final List<String> searchSuggestionsAsListOfStrings) {
                        // Suggestion strings are wrapped as SuggestionSearchResult so the shared
                        // adapter type can show them and a click can be recognised as a term
                        // rather than a POI.
                        searchController.populateSearchResultsRecyclerView(searchResults_SearchSuggestions_RecyclerView,
                                searchResults_SearchSuggestions_Adapter,
                                searchResults_SearchSuggestions_Data,
                                convertListStringToListSearchSuggestion(searchSuggestionsAsListOfStrings),
                                R.string.ll_search_suggestions);
                        // Started inside onNext, so every emitted suggestion list starts its own
                        // location search, using the floor id and proximity position read at that
                        // moment.
                        Observable searchResultsObservable = searchController.searchForLocationsMatchingSuggestedSearches(mapViewController.getLevelViewController().getCurrentFloorId(),
                                                                                                                          mapViewController.getPositionForProximitySearch(),
                                                                                                                          searchSuggestionsAsListOfStrings);
                        searchResultsObservable.subscribe(new Subscriber<SearchResults>() {
                            @Override
                            public void onCompleted() {
                                // The no-results message is decided only when the location search
                                // completes; after onError it keeps its previous visibility.
                                showOrHideNoResultsFoundMessage();
                            }

                            @Override
                            public void onError(Throwable e) {
                                searchController.handleSearchError(e, "searchResultsObservable");
                            }

                            @Override
                            public void onNext(SearchResults searchResults) {
                                // getResults feeds the suggested-locations section and
                                // getOtherResults the other-locations section, each under its own
                                // header string.
                                searchController.populateSearchResultsRecyclerView(searchResults_SuggestedLocations_RecyclerView,
                                        searchResults_SuggestedLocations_Adapter,
                                        searchResults_SuggestedLocations_Data,
                                        searchResults.getResults(),
                                        R.string.ll_search_suggested_locations);
                                searchController.populateSearchResultsRecyclerView(searchResults_OtherLocations_RecyclerView,
                                        searchResults_OtherLocations_Adapter,
                                        searchResults_OtherLocations_Data,
                                        searchResults.getOtherResults(),
                                        R.string.ll_search_other);
                            }
                        });
                    }
                });
                // The same suggestion observable that is subscribed above is handed back to the
                // caller.
                return searchSuggestionsObservable;
            }
        };
    }

    /**
     * Passes the query to the search controller, which was built with the function from
     * createSearchFunction.
     */
    private void offerSearchSuggestionsForPartialQuery(String partialQuery) {
        searchController.onNext(partialQuery);
    }

    /**
     * Sets the field without firing afterTextChanged, so no search or cleanup runs; the clear
     * button is shown even for "", and callers that want it hidden run clearSearchTextFieldCleanup
     * afterwards.
     */
    private void setSearchTextFieldSafely(String text) {
        searchTextView.removeTextChangedListener(searchTextWatcher);
        searchTextView.setText(text);
        searchTextView.addTextChangedListener(searchTextWatcher);
        clearTextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Because the watcher is detached while the text becomes "", its empty-text branch does not
     * fire, so the cleanup is called here directly.
     */
    void clearSearchTextFieldAndShowDefaultSearchResultLists() {
        searchTextView.removeTextChangedListener(searchTextWatcher);
        searchTextView.setText("");
        searchTextView.addTextChangedListener(searchTextWatcher);
        clearSearchTextFieldCleanup();
    }

    /**
     * Call this when the search text field is changed to empty string in any fashion:
     * backspace, clear button, clearing the field when cleared and searching in on, etc.
     */
    void clearSearchTextFieldCleanup() {
        // An empty id list plus unhighlightPois removes any highlight left by
        // searchAndDisplayResultsOnMap.
        mapViewController.setHighlightedPOIIds(new ArrayList<String>());
        mapViewController.unhighlightPois();
        // Hide the level counts when the search field is empty
        mapViewController.getLevelViewController().updateLevelData(new HashMap<String,Integer>(), new HashMap<String, List<String>>(), false);
        mapViewController.clearSearchFieldTextView();
        // The clear button and the no-results message both belong to a non-empty query, so both
        // are hidden before the default lists return.
        clearTextButton.setVisibility(View.GONE);
        noSearchResults.setVisibility(View.GONE);
        showDefaultSearchResultLists();
    }

    /**
     * Looks up every widget from ll_map_view or ll_map_view_search and wires its listeners; every
     * id must exist in the inflated layout, because each result is used without a null check.
     */
    private void initWidgets() {
        searchBackgroundView = ll_map_view.findViewById(R.id.searchBackgroundView);
        searchResultsNestedScrollView = ((NestedScrollView) ll_map_view.findViewById(R.id.search_results_nested_scroll_view));
        // The results area stays hidden until displaySearchInterface shows it.
        searchResultsNestedScrollView.setVisibility(View.GONE);

        levelTextView = (TextView) ll_map_view.findViewById(R.id.levelStatus_MapViewSearchOverlay);

        locationLogging = (TextView) ll_map_view.findViewById(R.id.locationLogging);
        locationParamConsistency = (EditText) ll_map_view.findViewById(R.id.locationParamConsistency);
        // The fields start with the current static values, so pressing the button without editing
        // writes the same values back.
        locationParamConsistency.setText("" + FusedLocationProvider_IndoorAtlas_GooglePlayServices.Param_MinimumRecentConsistentClassificationsInARow);
        locationParamDurability = (EditText) ll_map_view.findViewById(R.id.locationParamDurability);
        locationParamDurability.setText("" + Long.toString(FusedLocationProvider_IndoorAtlas_GooglePlayServices.Param_DurabilityMinimum));
        buttonChangeParams = (Button) ll_map_view.findViewById(R.id.buttonChangeParams);
        buttonChangeParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must hold plain decimal integers. Both are parsed before either is
                // stored, so an empty or non-numeric field leaves both parameters as they were.
                try {
                    int consistency = Integer.parseInt(locationParamConsistency.getText().toString());
                    FusedLocationProvider_IndoorAtlas_GooglePlayServices.Param_DurabilityMinimum = Long.parseLong(locationParamDurability.getText().toString());
                    FusedLocationProvider_IndoorAtlas_GooglePlayServices.Param_MinimumRecentConsistentClassificationsInARow = consistency;
                } catch (NumberFormatException e) {
                    // A field is empty or not a number: nothing is changed.
                }
            }
        });
        levelsButtonMoreResultsTooltip = (ViewGroup) ll_map_view.findViewById(R.id.levelsButtonMoreResultsTooltip);
        levelsButtonMoreResultsTooltipIcon = (ImageView) ll_map_view.findViewById(R.id.levelsButtonMoreResultsTooltipIcon);
        levelsButtonMoreResultsTooltipText = (TextView) ll_map_view.findViewById(R.id.levelsButtonMoreResultsTooltipText);
        levelsButtonMoreResultsTooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip opens the level view in Navigation mode, while the levels button
                // below uses Normal mode.
                mapViewController.showLevelView(MapView.Mode.Navigation);
            }
        });
        // The Fader wraps the tooltip; showLevelsButtonMoreResultsTooltip and
        // hideLevelsButtonMoreResultsTooltip go through it.
        levelsButtonMoreResultsTooltipFader = new Fader(levelsButtonMoreResultsTooltip);

        // The clear button and the query field come from the search overlay group, not the wider
        // map view.
        clearTextButton = (ImageButton) ll_map_view_search.findViewById(R.id.searchScreenClearTextButton);
        clearTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "clearTextButton onClick");
                // Resets the field, highlights and lists; grab markers hidden by a map search are
                // shown again on the next line.
                clearSearchTextFieldAndShowDefaultSearchResultLists();
                // Show again the grab markers after clearing search from text field
                mapViewController.getGrabViewController().showGrabMarkers();
            }
        });
        searchTextView = (TextView) ll_map_view_search.findViewById(R.id.searchScreenSearchTextView);

        searchIcon = (ImageView) ll_map_view_search.findViewById(R.id.searchScreenSearchImageView);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search icon only dismisses the keyboard; it does not start a search.
                Util.hideKeyboard(searchTextView);
            }
        });
        mapViewController.setSearchTextViewHint(searchTextView);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.debug(TAG, "afterTextChanged s=[" + s + "]");
                // Matched case-insensitively, so "About:" also opens the info dialog; that text
                // starts no search and stays in the field until the dialog's positive button
                // clears it.
                if ("about:".equalsIgnoreCase(s.toString())) {
                    handleAboutColon();
                } else if (s.length() > 0) {
                    clearTextButton.setVisibility(View.VISIBLE);
                    searchResults_PopularSearches_RecyclerView.setVisibility(View.GONE);
                    searchResults_RecentSearchResults_RecyclerView.setVisibility(View.GONE);
                    offerSearchSuggestionsForPartialQuery(s.toString());
                } else {
                    // The text became empty, for example after backspacing the last character, so
                    // highlights and level counts are reset and the default lists return.
                    clearSearchTextFieldCleanup();
                }
            }
        };
        searchTextView.addTextChangedListener(searchTextWatcher);
        searchTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.debug(TAG, "onKey event.getAction()=[" + event.getAction() + "]");
                // 0 is KeyEvent.ACTION_DOWN, so only the key press is handled; the matching
                // release reaches the final return false.
                if (event.getAction() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The key is consumed but ignored unless there are several search suggestions and a non-empty query.
                        if (searchResults_SearchSuggestions_Data.size() == 0
                                || 1 == searchResults_SearchSuggestions_Data.size()
                                || searchTextView.getText().length() == 0) {
                            return true;
                        } else {
                            handleEnterKeyTapped();
                            return true;
                        }
                    }
                }
                // Other keys are not consumed, so the text field processes them as usual.
                return false;
            }
        });
        // All five sections are set up the same way: decorations and layout manager, an adapter
        // over the section's data, the click listener, then the adapter is attached.
        searchResults_PopularSearches_RecyclerView = (RecyclerView) ll_map_view.findViewById(R.id.searchResults_PopularSearches_RecyclerView);
        initSearchResultsRecyclerView(ll_map_view, searchResults_PopularSearches_RecyclerView);
        searchResults_PopularSearches_Adapter = new SearchResultsAdapter(searchResults_PopularSearches_Data, mapViewController);
        initSearchResultsAdapter(searchResults_PopularSearches_Adapter);
        searchResults_PopularSearches_RecyclerView.setAdapter(searchResults_PopularSearches_Adapter);

        searchResults_SearchSuggestions_RecyclerView = (RecyclerView) ll_map_view.findViewById(R.id.searchResults_SearchSuggestions_RecyclerView);
        initSearchResultsRecyclerView(ll_map_view, searchResults_SearchSuggestions_RecyclerView);
        searchResults_SearchSuggestions_Adapter = new SearchResultsAdapter(searchResults_SearchSuggestions_Data, mapViewController);
        initSearchResultsAdapter(searchResults_SearchSuggestions_Adapter);
        searchResults_SearchSuggestions_RecyclerView.setAdapter(searchResults_SearchSuggestions_Adapter);

        searchResults_SuggestedLocations_RecyclerView = (RecyclerView) ll_map_view.findViewById(R.id.searchResults_SuggestedLocations_RecyclerView);
        initSearchResultsRecyclerView(ll_map_view, searchResults_SuggestedLocations_RecyclerView);
        searchResults_SuggestedLocations_Adapter = new SearchResultsAdapter(searchResults_SuggestedLocations_Data, mapViewController);
        initSearchResultsAdapter(searchResults_SuggestedLocations_Adapter);
        searchResults_SuggestedLocations_RecyclerView.setAdapter(searchResults_SuggestedLocations_Adapter);

        searchResults_OtherLocations_RecyclerView = (RecyclerView) ll_map_view.findViewById(R.id.searchResults_OtherLocations_RecyclerView);
        initSearchResultsRecyclerView(ll_map_view, searchResults_OtherLocations_RecyclerView);
        searchResults_OtherLocations_Adapter = new SearchResultsAdapter(searchResults_OtherLocations_Data, mapViewController);
        initSearchResultsAdapter(searchResults_OtherLocations_Adapter);
        searchResults_OtherLocations_RecyclerView.setAdapter(searchResults_OtherLocations_Adapter);

        searchResults_RecentSearchResults_RecyclerView = (RecyclerView) ll_map_view.findViewById(R.id.searchResults_RecentSearchResults_RecyclerView);
        initSearchResultsRecyclerView(ll_map_view, searchResults_RecentSearchResults_RecyclerView);
        // The recent adapter is given the list owned by recentlyViewedSearchResultsController,
        // which maybeAddSearchResultToRecentSearchResults passes as the target of each update.
        searchResults_RecentSearchResults_Adapter = new SearchResultsAdapter(mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data(), mapViewController);
        initSearchResultsAdapter(searchResults_RecentSearchResults_Adapter);
        searchResults_RecentSearchResults_RecyclerView.setAdapter(searchResults_RecentSearchResults_Adapter);

        noSearchResults = (ViewGroup) ll_map_view.findViewById(R.id.ll_search_no_results_message);
        // Hidden at start; the title and subtitle text are set here and styled later in theme().
        noSearchResults.setVisibility(View.GONE);
        TextView title = (TextView) noSearchResults.findViewById(R.id.title);
        TextView subtitle = (TextView) noSearchResults.findViewById(R.id.subtitle);
        title.setText(R.string.ll_no_results_found_title);
        subtitle.setText(R.string.ll_no_results_found_subtitle);

        levelsButtonImageView = (ImageView) ll_map_view.findViewById(R.id.levelsButtonImageView);
        levelsButtonMoreResultsIcon = ll_map_view.findViewById(R.id.levelsButtonMoreResultsIcon);
        levelsButtonTextView = (TextView) ll_map_view.findViewById(R.id.levelsButtonTextView);
        // Shared by the levels icon and label so a tap on either records the same user action and
        // opens the level view.
        View.OnClickListener levelsButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "levelsButtonImageView onClick");
                // The extra arguments are key and value pairs attached to the recorded action.
                Session.submitUserAction("levelsTapped", "venueId", mapViewController.getVenue().getId());
                mapViewController.showLevelView(MapView.Mode.Normal);
            }
        };
        levelsButtonImageView.setOnClickListener(levelsButtonListener);
        levelsButtonTextView.setOnClickListener(levelsButtonListener);

        directionsButtonImageView = ((ImageView) ll_map_view.findViewById(R.id.directionsButtonImageView));
        directionsButtonTextView = ((TextView) ll_map_view.findViewById(R.id.directionsButtonTextView));
        // Shared by the directions icon and label; opens navigation with no preset destination.
        View.OnClickListener directionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(TAG, "directionsButtonImageView onClick");
                Session.submitUserAction("startNavigationTapped", "venueId", mapViewController.getVenue().getId());
                showNavigationView();
            }
        };
        directionsButtonImageView.setOnClickListener(directionsClickListener);
        directionsButtonTextView.setOnClickListener(directionsClickListener);
    }

    /**
     * Each list gets spacing from a dimension resource (cast to int, so a dimension of 7.5 px
     * becomes 7), a divider and a vertical linear layout, and starts hidden; the parameter name
     * says popular but all five sections use this method.
     */
    private void initSearchResultsRecyclerView(ViewGroup ll_map_view, RecyclerView searchResultsPopular_RecyclerView) {
        int searchResults_SpacingDecoration = (int) searchResultsPopular_RecyclerView.getContext().getResources().getDimension(R.dimen.ll_margin_half_vertical);
        searchResultsPopular_RecyclerView.addItemDecoration(new SpacingDecoration(searchResults_SpacingDecoration));
        searchResultsPopular_RecyclerView.addItemDecoration(new DividerDecoration(searchResultsPopular_RecyclerView.getContext()));
        searchResultsPopular_RecyclerView.setLayoutManager(new LinearLayoutManager(ll_map_view.getContext()));
        searchResultsPopular_RecyclerView.setVisibility(View.GONE);
    }

    /**
     * The click handler reads the adapter's searchResults_Data when the click happens, so it gets
     * the section's current contents rather than those at setup time.
     */
    private void initSearchResultsAdapter(final SearchResultsAdapter searchResults_Adapter) {
        searchResults_Adapter.setItemSelectionListener(new SearchResultsAdapter.OnSearchItemSelectionListener() {
            @Override
            public void onSearchItemClick(int adapterPosition) {
                // The position is checked against 0 and the current list size before the get, and
                // the click is ignored when that check fails.
                if (Util.iIsInRangeIE(adapterPosition, 0L, searchResults_Adapter.searchResults_Data.size())) {
                    handleSearchResultSelected(searchResults_Adapter.searchResults_Data.get(adapterPosition));
                }
            }
        });
    }

    /**
     * Keeps the input order, one SuggestionSearchResult per string; an empty list yields an empty
     * list.
     */
    private List<SearchResult> convertListStringToListSearchSuggestion(List<String> searchResultsAsListOfStrings) {
        List<SearchResult> convertedSearchSuggestions = new ArrayList<SearchResult>();
        for (String eachString : searchResultsAsListOfStrings) {
            convertedSearchSuggestions.add(new SuggestionSearchResult(eachString));
        }
        return convertedSearchSuggestions;
    }

    /**
     * Called only from the location search's onCompleted, after both location sections have been
     * filled.
     */
    private void showOrHideNoResultsFoundMessage() {
        // Show the message only when neither the suggested nor the other locations have results
        if (!Util.searchResultDataNotEmpty(searchResults_SuggestedLocations_Adapter.searchResults_Data) && !Util.searchResultDataNotEmpty(searchResults_OtherLocations_Adapter.searchResults_Data)) {
            noSearchResults.setVisibility(View.VISIBLE);
        } else {
            noSearchResults.setVisibility(View.GONE);
        }
    }

    /**
     * A suggestion entry runs a map search for that one term in Normal mode; any other entry is
     * treated as a POI and opens its popup in POI mode. Either way the entry is then offered to
     * the recent list.
     */
    private void handleSearchResultSelected(final SearchResult item) {
        Util.hideKeyboard(searchTextView);
        if (item instanceof SuggestionSearchResult) {
            mapViewController.onModeChangedNotification(MapView.Mode.Normal);
            searchAndDisplayResultsOnMap(
                    Arrays.asList(((SuggestionSearchResult) item).getSearchSuggestion()),
                    /*searchInitiatedFromPOITagClick=*/false);
            Session.submitUserAction("searchKeywordSelected", "venueId", mapViewController.getVenue().getId(), "query", ((SuggestionSearchResult) item).getSearchSuggestion());
        } else {
            mapViewController.onModeChangedNotification(MapView.Mode.POI);
            mapViewController.showPoiPopup(item.getPoiId());
            // The overlay is hidden first, which copies its current text into the map's search
            // field; only then is the overlay field emptied, so the map field keeps the query.
            hideSearchInterface(/*clearQuery=*/false);
            setSearchTextFieldSafely("");
            Session.submitUserAction("searchPOINearbySelected", "venueId", mapViewController.getVenue().getId(), "poiId", item.getPoiId());
        }
        maybeAddSearchResultToRecentSearchResults(item);
    }

    /**
     * Rebuilds the recent list with the new item first, followed by the existing entries minus
     * header rows. For example, with [header, A, B] and C selected, the new list is [C, A, B], and
     * the header is passed separately as a string resource. The controller decides whether the
     * item is added at all.
     */
    private void maybeAddSearchResultToRecentSearchResults(SearchResult item) {
        if (searchController.shouldAddSearchResultToRecentSearchResults(item, mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data())) {
            // Put the new item first, followed by the existing non-header items
            List<SearchResult> searchResults_RecentSearchResults_DataUpdated = new ArrayList<SearchResult>();
            searchResults_RecentSearchResults_DataUpdated.add(item);
            for (SearchResult eachSearchResult : mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data()) {
                if (!(eachSearchResult instanceof HeaderSearchResult)) {
                    searchResults_RecentSearchResults_DataUpdated.add(eachSearchResult);
                }
            }
            searchController.populateSearchResultsRecyclerView(searchResults_RecentSearchResults_RecyclerView,
                                                               searchResults_RecentSearchResults_Adapter,
                                                               mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data(),
                                                               searchResults_RecentSearchResults_DataUpdated,
                                                               R.string.ll_directions_recent);
            // Saving comes after the populate call that has the controller's list as its target,
            // and is keyed by the venue id.
            mapViewController.recentlyViewedSearchResultsController.saveSearchResults_RecentSearchResults_Data(mapViewController.getVenue().getId());
        }
    }

    /**
     * Lets code outside the search list record a POI by converting it to a SearchResult first.
     */
    void maybeAddPOIToRecentSearchResults(POI item) {
        maybeAddSearchResultToRecentSearchResults(searchController.convertPOIToSearchResult(item));
    }

    /**
     * Searches the map for all given terms together and records one searchKeywordSelected action
     * per term.
     */
    private void handlePartialQueryByExpandingToAllSearchSuggestions(List<String> partialQueryOrSearchSuggestionsAsListOfStrings) {
        Util.hideKeyboard(searchTextView);
        mapViewController.onModeChangedNotification(MapView.Mode.Normal);
        searchAndDisplayResultsOnMap(
                partialQueryOrSearchSuggestionsAsListOfStrings,
                /*searchInitiatedFromPOITagClick=*/false);
        for(String eachQueryOrSearchSuggestion : partialQueryOrSearchSuggestionsAsListOfStrings) {
            Session.submitUserAction("searchKeywordSelected", "venueId", mapViewController.getVenue().getId(), "query", eachQueryOrSearchSuggestion);
        }
    }

    /**
     * Runs a map search for the given terms, highlights the hits, updates the per-level counts,
     * then either jumps to a single hit's floor or zooms to fit all hits. Failures are shown as an
     * alert that includes the exception in its message.
     */
    public void searchAndDisplayResultsOnMap(final List<String> searchSuggestionsAsListOfStrings, final boolean searchInitiatedFromPOITagClick) {
        SearchApiController.searchWithTerms(mapViewController.getVenue().search(), searchSuggestionsAsListOfStrings).subscribe(new Subscriber<SearchResults>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Logger.warning(TAG, "onError searchSuggestionsAsListOfStrings=[" + String.valueOf(searchSuggestionsAsListOfStrings) + "] searchInitiatedFromPOITagClick=[" + searchInitiatedFromPOITagClick + "] e=[" + e + "]");
                String title = contextResources.getString(R.string.ll_search_unavailable_title);
                String errorMessage = contextResources.getString(R.string.ll_search_unavailable_message, e);
                mapViewController.showAlertDialogBox(title, errorMessage);
            }

            @Override
            public void onNext(SearchResults searchResults) {
                // A search started from a POI tag first closes the open popup and the search
                // overlay.
                if (searchInitiatedFromPOITagClick) {
                    mapViewController.closePoiPopupMaybe();
                    hideSearchInterface(/*clearQuery=*/false);
                }
                // Counts hits and collects POI ids per floor. For example, hits on floors F1, F1,
                // F2 give counts {F1: 2, F2: 1} and ids {F1: [a, b], F2: [c]}; every hit's
                // position is also kept for zooming.
                Map<String, Integer> floorIdToSearchResultsCount = new HashMap<>();
                Map<String, List<String>> floorIdToSearchResultsPoiIds = new HashMap<>();
                List<Position> searchResultPositions = new ArrayList<Position>(searchResults.getResults().size());;
                for (int i = 0; i < searchResults.getResults().size(); i++) {
                    SearchResult each = searchResults.getResults().get(i);
                    Position searchResultPosition = each.getPosition();
                    searchResultPositions.add(searchResultPosition);
                    String searchResultPositionFloorId = searchResultPosition.getFloorId();
                    // Update floorIdToSearchResultsCount
                    Integer floorSearchCount = floorIdToSearchResultsCount.get(searchResultPositionFloorId);
                    if (floorSearchCount == null) {
                        floorIdToSearchResultsCount.put(searchResultPositionFloorId, 1);
                    } else {
                        floorIdToSearchResultsCount.put(searchResultPositionFloorId, floorSearchCount + 1);
                    }
                    // Update floorIdToSearchResultsPoiIds
                    List<String> floorSearchPoiIds = floorIdToSearchResultsPoiIds.get(searchResultPositionFloorId);
                    if (floorSearchPoiIds == null) {
                        floorSearchPoiIds = new ArrayList<String>();
                        floorIdToSearchResultsPoiIds.put(searchResultPositionFloorId, floorSearchPoiIds);
                    }
                    floorSearchPoiIds.add(each.getPoiId());
                }
                // One id per result in result order, so this list has the same size as the
                // results.
                List<String> poiIds = searchResults2POIIds(searchResults);
                mapViewController.highlightPois(poiIds);
                mapViewController.setHighlightedPOIIds(poiIds);
                // Hide the grab markers after showing searched PoIs
                mapViewController.getGrabViewController().hideGrabMarkers();
                // true here, where clearSearchTextFieldCleanup passes false with empty maps; this
                // call gives the level view the counts built above.
                mapViewController.getLevelViewController().updateLevelData(floorIdToSearchResultsCount, floorIdToSearchResultsPoiIds, true);
                // If the search returns only ONE search result,
                if (searchResultPositions.size() == 1 && poiIds.size() == 1) {
                    // With exactly one hit the field is emptied and the map switches to that hit's
                    // floor instead of zooming.
                    setSearchTextFieldSafely("");
                    // Switch to the floor of the single search result
                    String locationFloorId = searchResults.getResults().get(0).getPosition().getFloorId();
                    mapViewController.floorIdChanged(locationFloorId);
                } else {
                    // If search term is single then show search term in search text field.
                    if (1 == searchSuggestionsAsListOfStrings.size()) {
                        setSearchTextFieldSafely(searchSuggestionsAsListOfStrings.get(0));
                    }
                    mapViewController.zoomToExtentOfPositions(searchResultPositions);
                }
                // Hidden with clearQuery false, so the map field receives the overlay text: ""
                // after a single hit, or the one search term otherwise.
                hideSearchInterface(false);
                // Asks the map controller to open a popup when the current floor holds exactly one
                // hit.
                mapViewController.showPoiPopupIfSingleResultOnFloor(mapViewController.getLevelViewController().getCurrentFloor());
            }
        });
    }

    /**
     * Maps each result to its POI id, keeping order and size.
     */
    private List<String> searchResults2POIIds(SearchResults searchResults) {
        List<String> ret = new ArrayList<String>();
        for(int i = 0; i < searchResults.getResults().size(); i++) {
            SearchResult eachSearchResult = searchResults.getResults().get(i);
            ret.add(eachSearchResult.getPoiId());
        }
        return ret;
    }

    public TextView getLevelStatusTextView() {
        return levelTextView;
    }

    /**
     * Gathers the suggestion terms currently listed, skipping entries that are not
     * SuggestionSearchResult, and searches for them all at once; an empty suggestion list returns
     * before anything happens.
     */
    private void handleEnterKeyTapped() {
        if (searchResults_SearchSuggestions_Data.size() == 0) {
            return;
        }
        List<String> partialQueryOrSearchSuggestionsAsListOfStrings = new ArrayList<String>();
        for (SearchResult eachSearchResult : searchResults_SearchSuggestions_Data) {
            if (eachSearchResult instanceof SuggestionSearchResult) {
                partialQueryOrSearchSuggestionsAsListOfStrings.add(((SuggestionSearchResult)eachSearchResult).getSearchSuggestion());
            }
        }
        handlePartialQueryByExpandingToAllSearchSuggestions(partialQueryOrSearchSuggestionsAsListOfStrings);
    }

    /**
     * null means no preset destination from saved locations.
     */
    private void showNavigationView() {
        showNavigationView(null);
    }

    /**
     * Switches to Directions mode and hides the map's search field. When the navigation controller
     * then has a default origin and destination, the input screen is skipped; otherwise input is
     * shown.
     */
    public void showNavigationView(POI poiFromSavedLocations) {
        Logger.debug(TAG, "showNavigationView destination=[" + poiFromSavedLocations + "]");
        mapViewController.onModeChangedNotification(MapView.Mode.Directions);
        mapViewController.hideSearchFieldOnMapScreen();
        mapViewController.getNavigationInputViewController().setDefaultDestination(poiFromSavedLocations);
        if (mapViewController.getNavigationInputViewController().haveDefaultOriginAndDestination()) {
            mapViewController.getNavigationInputViewController().showNavigationBypassingInput();
        } else {
            mapViewController.getNavigationInputViewController().showNavigationInput(true);
        }
    }

    /**
     * Adds a newline only between entries: starting from "", appending "a" gives "a", then "b"
     * gives "a\nb".
     */
    public void appendLocationLogMessage(String message) {
        final String originalLocationLogMessage = locationLogging.getText().toString();
        String locationLogDelimiter = "";
        if (originalLocationLogMessage.length() != 0) {
            locationLogDelimiter = "\n";
        }
        locationLogging.setText(originalLocationLogMessage + locationLogDelimiter + message);
    }

    /**
     * Opens the overlay: records the action, joins the back stack, shows the group and keyboard,
     * and makes the background, results area and popular list visible. It hides the tooltip and
     * more-results icon and ends with the field empty, the clear button and no-results message
     * hidden, and the default lists shown.
     */
    void displaySearchInterface() {
        Session.submitUserAction("searchOpened", "venueId", mapViewController.getVenue().getId());
        searchInterfaceShown = true;
        // Joining the back stack lets a back press reach onBackPressed while the overlay is open.
        mapViewController.addToBackStackMaybe(this);
        ll_map_view_search.setVisibility(View.VISIBLE);
        Util.showKeyboardAndRequestFocus(searchTextView);
        setSearchTextFieldSafely("");
        showDefaultSearchResultLists();
        searchBackgroundView.setVisibility(View.VISIBLE);
        searchResultsNestedScrollView.setVisibility(View.VISIBLE);
        searchResults_PopularSearches_RecyclerView.setVisibility(View.VISIBLE);
        hideLevelsButtonMoreResultsTooltip();
        levelsButtonMoreResultsIcon.setVisibility(View.GONE);
        clearSearchTextFieldAndShowDefaultSearchResultLists();
    }

    /**
     * clearQuery true empties the map's search field; false copies the overlay's current text into
     * it. Either way all map widgets are shown and this item leaves the back stack.
     */
    public void hideSearchInterface(boolean clearQuery) {
        searchInterfaceShown = false;
        ll_map_view_search.setVisibility(View.GONE);
        searchTextView.clearFocus();
        if (clearQuery) {
            mapViewController.clearSearchFieldTextView();
        } else {
            mapViewController.setSearchFieldTextView(searchTextView.getText().toString());
        }
        mapViewController.showAllWidgets();
        mapViewController.removeFromBackStackMaybe(this);
    }

    /**
     * Empties only the suggestion and the two location sections and notifies their adapters;
     * popular and recent lists are untouched.
     */
    private void clearSearchState() {
        searchResults_SearchSuggestions_Adapter.searchResults_Data.clear();
        searchResults_SearchSuggestions_Adapter.notifyDataSetChanged();
        searchResults_SuggestedLocations_Adapter.searchResults_Data.clear();
        searchResults_SuggestedLocations_Adapter.notifyDataSetChanged();
        searchResults_OtherLocations_Adapter.searchResults_Data.clear();
        searchResults_OtherLocations_Adapter.notifyDataSetChanged();
    }

    /**
     * Popular and recent sections are rebuilt or shown, and the three query-driven sections are
     * hidden.
     */
    public void showDefaultSearchResultLists() {
        showPopularSearches();
        showRecentSearchResults();
        searchResults_SearchSuggestions_RecyclerView.setVisibility(View.GONE);
        searchResults_SuggestedLocations_RecyclerView.setVisibility(View.GONE);
        searchResults_OtherLocations_RecyclerView.setVisibility(View.GONE);
    }

    private void showPopularSearches() {
        // Popular terms come from a string array resource, each wrapped as a suggestion so a tap
        // runs a map search for it.
        String []popularSearches = contextResources.getStringArray(R.array.ll_search_keyword);
        List<SearchResult> popularSearchesList = new ArrayList<SearchResult>();
        for (String eachPopularSearch : popularSearches) {
            popularSearchesList.add(new SuggestionSearchResult(eachPopularSearch));
        }
        searchController.populateSearchResultsRecyclerView(searchResults_PopularSearches_RecyclerView,
                searchResults_PopularSearches_Adapter,
                searchResults_PopularSearches_Data,
                popularSearchesList,
                R.string.ll_search_popular);
    }

    /**
     * The recent section is shown or hidden by the controller according to the saved recent data.
     */
    private void showRecentSearchResults() {
        searchController.showOrHideSearchResultsRecyclerView(searchResults_RecentSearchResults_RecyclerView,
                searchResults_RecentSearchResults_Adapter,
                mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data());
    }

    // A BackStackItem must implement this function
    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the overlay is visible and flagged as shown, then
        // closes it and clears the map's query; returning false lets the back stack pass the press
        // on.
        if (ll_map_view_search.getVisibility() == View.VISIBLE && searchInterfaceShown) {
            Session.submitUserAction("searchCancelTapped", "venueId", mapViewController.getVenue().getId());
            mapViewController.onModeChangedNotification(MapView.Mode.Normal);
            hideSearchInterface(/*clearQuery=*/true);
            return true;
        }
        return false;
    }

    /**
     * Builds the info text through three nested callbacks: venue versions, then the install id,
     * then the session id. The dialog is created only inside the last callback, so if any step
     * never answers no dialog appears.
     */
    private void handleAboutColon() {
        mapViewController.getVenue().getVersions(new Venue.OnGetVersionsListener() {
            @Override
            public void onGetVersions(final Versions versionsData) {
                mapViewController.getVenue().getVenueDatabase().getInstallId(new VenueDatabase.OnGetInstallIdListener() {
                    @Override
                    public void onGetInstallId(final String sdkInstallId) {
                        mapViewController.mapView().getSessionId(new MapView.OnSessionIdListener() {
                            @Override
                            public void onSessionId(String sessionId) {
                                // Six lines (SDK, local, server and format versions, install id
                                // and session id), each from a formatted string resource, joined
                                // by newlines.
                                String aboutMessage = "";
                                aboutMessage += contextResources.getString(R.string.ll_common_sdk_version_number, versionsData.getSdkVersion());
                                aboutMessage += "\n";
                                aboutMessage += contextResources.getString(R.string.ll_common_local_version_number, versionsData.getLocalVersion());
                                aboutMessage += "\n";
                                aboutMessage += contextResources.getString(R.string.ll_common_server_version_number, versionsData.getServerVersion());
                                aboutMessage += "\n";
                                aboutMessage += contextResources.getString(R.string.ll_common_format_version_number, versionsData.getFormatVersion());
                                aboutMessage += "\n";
                                aboutMessage += contextResources.getString(R.string.ll_common_sdk_install_id, sdkInstallId);
                                aboutMessage += "\n";
                                aboutMessage += contextResources.getString(R.string.ll_common_sdk_sessions_id, sessionId);

                                String text = aboutMessage;
                                // The positive listener is set on the dialog fragment class before
                                // the fragment is shown. It copies the info text to the clipboard
                                // through the shared application context, dismisses the dialog and
                                // clears the "about:" query.
                                LLDialogFragment.StartDialogFragment.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ClipboardManager clipboard = (ClipboardManager) DorvoMex.shared.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = android.content.ClipData.newPlainText("label", text);
                                        clipboard.setPrimaryClip(clip);
                                        dialog.dismiss();
                                        clearSearchTextFieldAndShowDefaultSearchResultLists();
                                        showDefaultSearchResultLists();
                                    }
                                });
                                DialogFragment newFragment = new LLDialogFragment.StartDialogFragment();
                                // The dialog title is "About " followed by the venue id, with an
                                // "Ok" button and the info text as its body.
                                LLDialogFragment.StartDialogFragment.addSomeString(aboutMessage, "About " + mapViewController.getVenue().getId(), "Ok", " ", false, true, true, true);
                                // When no Activity supplier is set, the exception is caught and
                                // the same info text is written to the warning log instead.
                                try {
                                    newFragment.show(mapViewController.getActivity().getFragmentManager(), "");
                                } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
                                    Logger.warning(TAG, "Tried to show about: information as an alert but customer did not supply an Activity.  Here is the information as a log instead: " + aboutMessage);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Detaches the adapter of each of the five lists before closing the search controller.
     */
    public void close() {
        searchResults_PopularSearches_RecyclerView.setAdapter(null);
        searchResults_SearchSuggestions_RecyclerView.setAdapter(null);
        searchResults_SuggestedLocations_RecyclerView.setAdapter(null);
        searchResults_OtherLocations_RecyclerView.setAdapter(null);
        searchResults_RecentSearchResults_RecyclerView.setAdapter(null);
        searchController.close();
    }

    /**
     * A non-zero count shows the more-results icon, and the tooltip only when the flag is true.
     * For example, (2, false) shows the icon and hides the tooltip, and (0, any) hides both.
     */
    public void showOrHideResultsOnOtherLevelsMessage(int indexOfFoundResultsOnNonCurrentLevel, boolean indoorAtlasIsInside) {
        if (indexOfFoundResultsOnNonCurrentLevel != 0) {
            if (indoorAtlasIsInside) {
                showLevelsButtonMoreResultsTooltip();
            } else {
                hideLevelsButtonMoreResultsTooltip();
            }
            levelsButtonMoreResultsIcon.setVisibility(View.VISIBLE);
        } else {
            hideLevelsButtonMoreResultsTooltip();
            levelsButtonMoreResultsIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Delegates to the Fader built in initWidgets.
     */
    public void showLevelsButtonMoreResultsTooltip() {
        levelsButtonMoreResultsTooltipFader.show();
    }

    public void hideLevelsButtonMoreResultsTooltip() {
        levelsButtonMoreResultsTooltipFader.hide();
    }

    /**
     * Stores the theme before theme() reads it.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    /**
     * Applies theme text styles and colours to the overlay's widgets. It relies on initWidgets
     * having found them, which the constructor ensures; only noSearchResults is null-checked.
     */
    private void theme() {
        if (noSearchResults != null) {
            TextView title = (TextView) noSearchResults.findViewById(R.id.title);
            TextView subtitle = (TextView) noSearchResults.findViewById(R.id.subtitle);
            DefaultTheme.textView(title, theme, "view.search.results.noResultsMessage.title");
            DefaultTheme.textView(subtitle, theme, "view.search.results.noResultsMessage.subtitle");
        }

        DefaultTheme.textView(levelTextView, theme, "view.overlay.locationStatusBar");
        levelTextView.invalidate();

        Drawable levelsButtonMoreResultsTooltipBackground = levelsButtonMoreResultsTooltip.getBackground();
        // SRC_ATOP paints the colour only where the background drawable already has pixels, so its
        // shape is kept.
        levelsButtonMoreResultsTooltipBackground.setColorFilter(theme.getPropertyAsColor("view.overlay.result.color.background"), PorterDuff.Mode.SRC_ATOP);
        levelsButtonMoreResultsTooltipBackground.invalidateSelf();
        DefaultTheme.textView(levelsButtonMoreResultsTooltipText, theme, "view.overlay.result.string");
        levelsButtonMoreResultsTooltipText.invalidate();

        searchBackgroundView.setBackgroundColor(theme.getPropertyAsColor("view.search.color.background"));
        searchBackgroundView.invalidate();

        //searchScreenSearchTextView
        DefaultTheme.textView(searchTextView, theme, "view.overlay.searchbar.input");
        searchTextView.setHintTextColor(theme.getPropertyAsColor("view.overlay.searchbar.placeholder.color.hint"));
        searchTextView.invalidate();

        //searchScreenClearTextButton
        clearTextButton.setColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.clear.color.tint"));
        Drawable clearTextButtonBackground = searchIcon.getDrawable();
        clearTextButtonBackground.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.clear.color.tint"), PorterDuff.Mode.SRC_ATOP));
        clearTextButtonBackground.invalidateSelf();
        clearTextButton.invalidate();

        //searchScreenSearchImageView
        searchIcon.setColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.icon.color.tint"));
        // The tint is applied both to the ImageView and to its drawable, using SRC_ATOP for the
        // drawable.
        Drawable searchIconBackground = searchIcon.getDrawable();
        searchIconBackground.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.searchbar.icon.color.tint"), PorterDuff.Mode.SRC_ATOP));
        searchIconBackground.invalidateSelf();
        searchIcon.invalidate();

        //levelsButtonMoreResultsTooltipIcon
        levelsButtonMoreResultsTooltipIcon.setColorFilter(theme.getPropertyAsColor("view.overlay.result.icon.color.tint"));
        Drawable levelsButtonMoreResultsTooltipIconBackground = levelsButtonMoreResultsTooltipIcon.getDrawable();
        levelsButtonMoreResultsTooltipIconBackground.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.result.icon.color.tint"), PorterDuff.Mode.SRC_ATOP));
        levelsButtonMoreResultsTooltipIconBackground.invalidateSelf();
        levelsButtonMoreResultsTooltipIcon.invalidate();

        //levels text view and button
        DefaultTheme.textView(levelsButtonTextView, theme, "view.overlay.bottom.levels.text");
        // Levels and directions buttons get a background colour and a SRC_ATOP icon tint from
        // separate theme keys.
        levelsButtonImageView.setBackgroundColor(theme.getPropertyAsColor("view.overlay.levels.default.color.background"));
        levelsButtonImageView.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.levels.default.color.tint"), PorterDuff.Mode.SRC_ATOP));
        levelsButtonImageView.invalidate();

        DefaultTheme.textView(directionsButtonTextView, theme, "view.overlay.bottom.navigate.text");
        // Same styling as the levels button, from the navigate keys.
        directionsButtonImageView.setBackgroundColor(theme.getPropertyAsColor("view.overlay.navigate.default.color.background"));
        directionsButtonImageView.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.overlay.navigate.default.color.tint"), PorterDuff.Mode.SRC_ATOP));
        directionsButtonImageView.invalidate();
    }

}
