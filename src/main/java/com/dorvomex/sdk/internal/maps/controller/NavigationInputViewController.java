/*
 * Drives the navigation input panel, where the user picks an origin and a destination and then
 * asks for a route. Typing in either field sends the query to a SearchController, and the
 * locations it returns fill a suggested-results list. Picking a result fills whichever field last
 * gained focus. The chosen origin and destination models are the shared state: focus, selection,
 * swap, enter key and the directions button all read or change them, and the directions button
 * shows only when both are set. Default origin and destination values are copied into those models
 * each time the panel is shown, and routing is handed to the security lane selection controller.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.adapter.SearchResultsAdapter;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.internal.maps.view.BackStackItem;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.MapView;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class NavigationInputViewController implements BackStackItem {

    /**
     * Log tag used for every Logger call in this class.
     */
    private static final String TAG = "NavigationInputViewController";

    /**
     * Kept so theme() can read properties after setTheme stores it; theme() dereferences it, so
     * setTheme must run before any theming.
     */
    private Theme theme;

    /**
     * Search
     */

    private SearchController searchController;

    /**
     * State
     */

    private SearchResult originPOIModel;
    /**
     * originPOIModel and destinationPOIModel hold the user's current choices; readyToNavigate() is
     * true only when both are non-null, and that drives the directions button, enter-key handling
     * and focus moves.
     */
    private SearchResult destinationPOIModel;
    /**
     * The defaults are copied into the two models by initializeOriginAndDestination each time the
     * panel is shown or bypassed; the setters below only store them and do not touch the fields on
     * screen.
     */
    private SearchResult originPOIDefault;
    private SearchResult destinationPOIDefault;

    /**
     * Owner of the venue, level, back stack, recent-results and security lane controllers that
     * this class calls into.
     */
    private MapViewController mapViewController;

    /**
     * UI
     */

    private ViewGroup navigationInput;
    /**
     * Header area behind the two fields; only its background color is set, in theme().
     */
    private View searchDirectionsBackground;
    private TextView originTextView;
    private TextView destinationTextView;
    /**
     * Tapping it swaps the two models and the two texts.
     */
    private ImageView swapOriginAndDestinationButton;
    /**
     * Visible only while both models are set; see setGetDirectionsButtonVisibility.
     */
    private Button getDirectionsButton;
    /**
     * Gets focus when the directions button appears and shares keyListener, so pressing enter
     * while it is focused reaches handleEnterKeyTapped and, with the button visible, opens the
     * directions summary.
     */
    private TextView hiddenTextViewForChangingKeyboardEnterKeyToGoIcon;
    /**
     * Outer container passed to the constructor; most widgets are looked up from it, and it is
     * made visible when the panel or the route is shown.
     */
    private ViewGroup ll_map_view_navigation;

    private SearchResultsAdapter searchResults_RelevantSearchResults_Adapter;
    /**
     * The same list object is handed to the relevant-results adapter; setCurrentLocation edits it
     * in place and then calls notifyDataSetChanged.
     */
    private List<SearchResult> searchResults_RelevantSearchResults_Data = new ArrayList<>();
    private RecyclerView searchResults_RelevantSearchResults_RecyclerView;
    /**
     * Not created in initWidgets; showRecentSearchResultsIfAny builds a fresh adapter on each
     * call, so it stays null until resetSearchResults has run once.
     */
    private SearchResultsAdapter searchResults_RecentSearchResults_Adapter;
    private RecyclerView searchResults_RecentSearchResults_RecyclerView;
    private SearchResultsAdapter searchResults_SuggestedLocations_Adapter;
    /**
     * Passed to the suggested-locations adapter and cleared in place whenever suggestions are
     * reset or a result is picked.
     */
    private List<SearchResult> searchResults_SuggestedLocations_Data = new ArrayList<>();
    private RecyclerView searchResults_SuggestedLocations_RecyclerView;

    /**
     * Shown only when a location search completes and the suggested list is still empty.
     */
    private View navigationInputNoResultsFound;
    private View navigationSearchResultsNestedScrollView;

    /**
     * Support
     */

    private SearchResult currentLocation = null;

    /**
     * Set by showNavigationInput; while true, the moment both models become set
     * showGetDirectionsButtonIfReadyToNavigate jumps straight to the directions summary.
     */
    private boolean automaticallyAdvanceToDirectionsSummary = false;

    /**
     * OnFocusChangeListener
     */

    private TextView targetEditText;
    /**
     * Gaining focus empties that field: its model is set to null, its text is cleared and the
     * result lists are reset. targetEditText remembers the focused field so a later pick from a
     * results list goes into it. Losing focus does nothing, and a focused view that is not one of
     * the two fields is only logged.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v instanceof TextView) {
                if (hasFocus) {

                    targetEditText = (TextView) v;

                    if (originTextView == targetEditText) {
                        clearOrigin();
                        Session.submitUserAction("startNavSearchFieldCleared", new String[]{"venueId", mapViewController.getVenue().getId()});
                    } else if (destinationTextView == targetEditText) {
                        clearDestination();
                        Session.submitUserAction("stopNavSearchFieldCleared", new String[]{"venueId", mapViewController.getVenue().getId()});
                    } else {
                        Logger.warning(TAG, "Unexpected TextView received focus");
                    }

                    // Runs for either field, so the suggested list is emptied and the relevant and
                    // recent lists come back after every focus change.
                    resetSearchResults();
                }
            }
        }
    };

    /**
     * Nulls the model before updating the button, so the button is hidden; the text is set through
     * the helper so clearing it does not start a search.
     */
    private void clearOrigin() {
        originPOIModel = null;
        showGetDirectionsButtonIfReadyToNavigate();
        safelySetTextForTextView(originTextView, "");
    }

    private void clearDestination() {
        destinationPOIModel = null;
        showGetDirectionsButtonIfReadyToNavigate();
        safelySetTextForTextView(destinationTextView, "");
    }

    /**
     * Search
     */

    private Func1<String,Observable> createSearchFunction() {
        // The returned function receives each partial query. It subscribes to the term-suggestion
        // search, and for every list of suggested terms it runs a location search near the current
        // floor and proximity position. Results and other results are joined into one list for the
        // suggested-locations view. It returns the suggestions observable it has just subscribed
        // to.
        return new Func1<String, Observable>() {
            @Override
            public Observable call(String searchKey) {

                Observable searchSuggestionsObservable = searchController.searchForTermsMatchingPartialQuery(searchKey);
                searchSuggestionsObservable.subscribe(new Subscriber<List<String>>() {

                    @Override
                    public void onCompleted() {
                        // nothing to do
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors in either stage go to the search controller together with a label
                        // naming the stage.
                        searchController.handleSearchError(e,"searchSuggestionsObservable");
                    }

                    @Override
                    public void onNext(List<String> searchSuggestions) {

                        Observable searchResultsObservable = searchController.searchForLocationsMatchingSuggestedSearches(mapViewController.getLevelViewController().getCurrentFloorId(), mapViewController.getPositionForProximitySearch(), searchSuggestions);
                        searchResultsObservable.subscribe(new Subscriber<SearchResults>() {
                            @Override
                            public void onCompleted() {

                                // Checked on completion rather than per batch, so the no-results
                                // message reflects everything loaded for this round of
                                // suggestions.
                                if (Util.searchResultDataNotEmpty(searchResults_SuggestedLocations_Adapter.searchResults_Data)) {
                                    hideNoResultsFoundMessage();
                                } else {
                                    showNoResultsFoundMessage();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                searchController.handleSearchError(e,"searchResultsObservable");
                            }

                            @Override
                            public void onNext(SearchResults searchResults) {

                                // getResults() entries come first, followed by getOtherResults(),
                                // so the list keeps that order when it is handed to
                                // populateSearchResultsRecyclerView.
                                List<SearchResult> searchResultsWithoutTimeSpecified = new ArrayList<SearchResult>();
                                searchResultsWithoutTimeSpecified.addAll(searchResults.getResults());
                                searchResultsWithoutTimeSpecified.addAll(searchResults.getOtherResults());
                                searchController.populateSearchResultsRecyclerView(searchResults_SuggestedLocations_RecyclerView, searchResults_SuggestedLocations_Adapter, searchResults_SuggestedLocations_Data, searchResultsWithoutTimeSpecified, 0xffdb76c9);

                            }
                        });

                    }

                });

                return searchSuggestionsObservable;
            }
        };
    }

    /**
     * Called by the text watcher for non-empty input; the relevant and recent lists are hidden so
     * only suggestions show while the user types.
     */
    private void offerSearchSuggestionsForPartialQuery(String partialQuery) {

        // Hide the results for relevant and recent searches
        hideRelevantAndRecentSearchesIfAny();

        // Publish the query to the search controller
        searchController.onNext(partialQuery);
    }

    /**
     * Init
     */

    public NavigationInputViewController(ViewGroup navigationInputXML, MapViewController mapViewController) {

        // The search controller is built before initWidgets, and its search function reads
        // adapters that initWidgets creates; that function runs only once a query is published,
        // and by then those adapters exist.
        this.ll_map_view_navigation = navigationInputXML;
        this.mapViewController = mapViewController;

        searchController = new SearchController(mapViewController.getVenue().search(), createSearchFunction(), mapViewController);

        initWidgets();
    }

    /**
     * Looks up every widget, wires the listeners and sets up the relevant and suggested lists,
     * whose RecyclerViews start out GONE. The recent list is not set up here;
     * showRecentSearchResultsIfAny does it later.
     */
    private void initWidgets() {

        navigationInput = (ViewGroup) ll_map_view_navigation.findViewById(R.id.navigationInput);
        // Looked up inside navigationInput, while the other views come from the outer container.
        searchDirectionsBackground = navigationInput.findViewById(R.id.search_directions_background);
        getDirectionsButton = (Button) ll_map_view_navigation.findViewById(R.id.getDirectionsButton);
        hiddenTextViewForChangingKeyboardEnterKeyToGoIcon = (TextView) ll_map_view_navigation.findViewById(R.id.hiddenTextViewForChangingKeyboardEnterKeyToGoIcon);

        originTextView = (TextView) ll_map_view_navigation.findViewById(R.id.originTextView);
        destinationTextView = (TextView) ll_map_view_navigation.findViewById(R.id.destinationTextView);
        swapOriginAndDestinationButton = (ImageView) ll_map_view_navigation.findViewById(R.id.swapOriginAndDestinationButton);

        searchResults_RecentSearchResults_RecyclerView = (RecyclerView) ll_map_view_navigation.findViewById(R.id.navigation_SearchResults_RecentSearchResults_RecyclerView);
        searchResults_RelevantSearchResults_RecyclerView = (RecyclerView) ll_map_view_navigation.findViewById(R.id.navigation_SearchResults_RelevantSearchResults_RecyclerView);
        searchResults_SuggestedLocations_RecyclerView = (RecyclerView) ll_map_view_navigation.findViewById(R.id.navigation_SearchResults_SuggestedLocations_RecyclerView);

        navigationSearchResultsNestedScrollView = ll_map_view_navigation.findViewById(R.id.navigation_search_results_nested_scroll_view);
        navigationInputNoResultsFound = ll_map_view_navigation.findViewById(R.id.navigationInputNoResultsFound);

        initOriginField();
        initDestinationField();
        initSwapOriginAndDestinationButton();
        initNoResultsFound();
        initGetDirectionsButton();

        initSearchResultsRecyclerView(ll_map_view_navigation, searchResults_RelevantSearchResults_RecyclerView);
        searchResults_RelevantSearchResults_Adapter = new SearchResultsAdapter(searchResults_RelevantSearchResults_Data, mapViewController);
        initSearchResultsAdapter(searchResults_RelevantSearchResults_Adapter);
        searchResults_RelevantSearchResults_RecyclerView.setAdapter(searchResults_RelevantSearchResults_Adapter);

        initSearchResultsRecyclerView(ll_map_view_navigation, searchResults_SuggestedLocations_RecyclerView);
        searchResults_SuggestedLocations_Adapter = new SearchResultsAdapter(searchResults_SuggestedLocations_Data, mapViewController);
        initSearchResultsAdapter(searchResults_SuggestedLocations_Adapter);
        searchResults_SuggestedLocations_RecyclerView.setAdapter(searchResults_SuggestedLocations_Adapter);

    }

    /**
     * Both fields share one text watcher, one focus listener and one key listener, so every
     * handler works out which field it is serving from targetEditText or the view identity.
     */
    private void initOriginField() {

        originTextView.addTextChangedListener(textWatcherToOfferSearchSuggestionsForPartialQuery);

        originTextView.setOnFocusChangeListener(focusChangeListener);

        originTextView.setOnKeyListener(keyListener);
    }

    private void initDestinationField() {

        destinationTextView.addTextChangedListener(textWatcherToOfferSearchSuggestionsForPartialQuery);

        destinationTextView.setOnFocusChangeListener(focusChangeListener);

        destinationTextView.setOnKeyListener(keyListener);
    }

    private void initSwapOriginAndDestinationButton() {
        swapOriginAndDestinationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Swapping does not clear either field; when one side is empty, that null model
                // and its blank text move to the other side.
                Session.submitUserAction("switchRoutesTapped", new String[]{"venueId", mapViewController.getVenue().getId()});

                // These statements must come first
                SearchResult tempPOIHolder = originPOIModel;
                originPOIModel = destinationPOIModel;
                destinationPOIModel = tempPOIHolder;

                // make the GetDirections button disappear if either location is empty
                showGetDirectionsButtonIfReadyToNavigate();

                // The original origin text is saved before it is overwritten, the same way the
                // models are swapped through a temporary value.
                String tempTextHolder = originTextView.getText().toString();

                String destinationText = destinationTextView.getText().toString();
                safelySetTextForTextView(originTextView, destinationText);

                safelySetTextForTextView(destinationTextView, tempTextHolder);

                // Remove suggested results
                resetSearchResults();

                // Moves focus to whichever side is still empty, and the focus listener then clears
                // it; when both are set it hides the relevant and recent lists instead.
                giveFocusToNextBlankTextField();
            }
        });
    }

    private void initNoResultsFound() {
        hideNoResultsFoundMessage();
    }

    /**
     * Component initializers
     */

    private void initSearchResultsRecyclerView(ViewGroup llMapViewNavigation, final RecyclerView searchResults_RecyclerView) {

        // Each list gets a vertical LinearLayoutManager and starts GONE; the show methods make it
        // visible once it has data.
        searchResults_RecyclerView.setLayoutManager(new LinearLayoutManager(llMapViewNavigation.getContext()));
        searchResults_RecyclerView.setVisibility(View.GONE);
    }

    /**
     * One click listener per adapter. It reads the clicked item from that adapter's own data, and
     * only when Util.iIsInRangeIE accepts the position against 0 and the current size.
     */
    private void initSearchResultsAdapter(final SearchResultsAdapter searchResults_Adapter) {

        searchResults_Adapter.setItemSelectionListener(new SearchResultsAdapter.OnSearchItemSelectionListener() {

            @Override
            public void onSearchItemClick(int position) {
                if (Util.iIsInRangeIE(position, 0L, searchResults_Adapter.searchResults_Data.size())) {
                    handleSearchResultSelected(searchResults_Adapter.searchResults_Data.get(position));
                }
            }
        });
    }

    private void initGetDirectionsButton() {

        // Starts hidden, because no location has been chosen when the widgets are created.
        setGetDirectionsButtonVisibility(false);

        getDirectionsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                showDirectionsSummary();
            }
        });

        hiddenTextViewForChangingKeyboardEnterKeyToGoIcon.setOnKeyListener(keyListener);
    }

    /**
     * Handles only ACTION_DOWN of ENTER or DPAD_CENTER and returns true to consume it; the
     * matching key-up and every other key return false and get the default handling.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            Logger.debug(TAG, "onKey event.getAction()=[" + event.getAction() + "]");

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:

                        handleEnterKeyTapped();

                        return true;
                    default:
                        break;
                }
            }
            return false;
        }
    };

    /**
     * Enter tries these in order: open the summary if the button is visible; otherwise pick the
     * first item of the first visible, non-empty list, checking relevant, then recent, then
     * suggested; otherwise focus the next empty field. For example, with no button, a hidden
     * relevant list and three recent items, the first recent item is picked.
     */
    private void handleEnterKeyTapped() {

        if (getDirectionsButton.getVisibility() == View.VISIBLE) {

            // Both locations are set, so go straight to the directions summary.
            showDirectionsSummary();

        }
        else if (searchResults_RelevantSearchResults_RecyclerView.getVisibility() == View.VISIBLE && searchResults_RelevantSearchResults_Adapter.searchResults_Data.size() != 0) {

            // If there are search results...
            handleSearchResultSelected(searchResults_RelevantSearchResults_Adapter.searchResults_Data.get(0));
        }
        else if (searchResults_RecentSearchResults_RecyclerView.getVisibility() == View.VISIBLE && searchResults_RecentSearchResults_Adapter.searchResults_Data.size() != 0) {

            // If there are search results...
            handleSearchResultSelected(searchResults_RecentSearchResults_Adapter.searchResults_Data.get(0));
        }
        else if (searchResults_SuggestedLocations_RecyclerView.getVisibility() == View.VISIBLE && searchResults_SuggestedLocations_Adapter.searchResults_Data.size() != 0) {

            // If there are search results...
            handleSearchResultSelected(searchResults_SuggestedLocations_Adapter.searchResults_Data.get(0));
        } else {
            // Reached when nothing is visible to pick, so enter just moves the user to the missing
            // field.
            giveFocusToNextBlankTextField();
        }
    }

    /**
     * State changers
     */

    public void showNavigationInput(boolean automaticallyAdvanceToDirectionsSummary) {

        // The flag must be set before initializeOriginAndDestination, because that method's final
        // button check may auto-advance when both defaults are present.
        this.automaticallyAdvanceToDirectionsSummary = automaticallyAdvanceToDirectionsSummary;

        initializeOriginAndDestination();

        // Runs after the defaults are loaded, so focus goes to the first side that has no default;
        // focusing it also clears that field.
        giveFocusToNextBlankTextField();

        resetSearchResults();

        ll_map_view_navigation.setVisibility(View.VISIBLE);
        navigationInput.setVisibility(View.VISIBLE);
        // Registers this screen on the back stack so onBackPressed can close it.
        mapViewController.addToBackStackMaybe(this);

        // Since we're going into street view now we want to hide the levels button tooltip.
        mapViewController.getSearchViewController().hideLevelsButtonMoreResultsTooltip();
    }

    /**
     * Each side is cleared first so an old choice or text cannot survive, and is then seeded from
     * its default. The intermediate button checks always see one model as null. Only the last
     * check, at the end, can make the button visible and, with auto-advance on, open the summary.
     */
    private void initializeOriginAndDestination() {
        // ORIGIN
        clearOrigin();
        originPOIModel = originPOIDefault;
        if (originPOIModel != null) {
            safelySetTextForTextView(originTextView, originPOIDefault);
        }

        // DESTINATION
        clearDestination();
        destinationPOIModel = destinationPOIDefault;
        if (destinationPOIModel != null) {
            safelySetTextForTextView(destinationTextView, destinationPOIDefault);
        }

        showGetDirectionsButtonIfReadyToNavigate();
    }

    /**
     * Loads the defaults and routes at once when both are present. Unlike showDirectionsSummary,
     * it does not hide the keyboard or update the recent results.
     */
    public void showNavigationBypassingInput() {

        initializeOriginAndDestination();

        if (readyToNavigate()) {
            ll_map_view_navigation.setVisibility(View.VISIBLE);
            convertPOIModelToPositionsAndRouteToNextScreen();
        } else {
            Logger.warning(TAG, "Can't bypass navigation input screen because unknown origin or destination");
        }
    }

    /**
     * Fills the remembered field with the picked result and stores it in the matching model. If no
     * field has focused yet, the text helper only logs a warning and no model changes.
     */
    private void handleSearchResultSelected(SearchResult poiModel) {

        safelySetTextForTextView(targetEditText, poiModel);

        if (targetEditText == originTextView) {
            originPOIModel = poiModel;
        } else if (targetEditText == destinationTextView) {
            destinationPOIModel = poiModel;
        } else {
            Logger.warning(TAG, "Expected the targetEditText to be populated at this point");
        }

        // Focusing the other, empty field runs the focus listener, which resets the lists and
        // shows the relevant and recent lists again; the suggested list is then cleared once more
        // below.
        giveFocusToNextBlankTextField();

        // make the GetDirectionsButton appear since now we have both origin and destination (but only if both locations are valid and fully populated)
        showGetDirectionsButtonIfReadyToNavigate();

        // remove the search results when user clicks one of them (without this the search results remain on other fields focused)
        searchResults_SuggestedLocations_Data.clear();
        // Tells the adapter that the shared list it was given is now empty.
        searchResults_SuggestedLocations_Adapter.notifyDataSetChanged();
        searchResults_SuggestedLocations_RecyclerView.setVisibility(View.GONE);

        // The log event includes the picked result's POI id together with the venue id.
        Session.submitUserAction("navPOITapped", new String[]{"venueId", mapViewController.getVenue().getId(), "poiId", poiModel.getPoiId()});
    }

    /**
     * A null position becomes a null default, because convertPositionToSearchResult returns null
     * for null input.
     */
    public void setDefaultOrigin(Position position) {
        setDefaultOrigin(convertPositionToSearchResult(position));
    }

    public void setDefaultOrigin(POI poi) {
        setDefaultOrigin(searchController.convertPOIToSearchResult(poi));
    }

    private void setDefaultOrigin(SearchResult searchResult) {
        originPOIDefault = searchResult;
    }

    /**
     * Sets the default origin back to the latest current location, which may be null if
     * setCurrentLocation last received null.
     */
    public void resetDefaultOrigin() {
        setDefaultOrigin(currentLocation);
    }

    public void setDefaultDestination(Position position) {
        setDefaultDestination(convertPositionToSearchResult(position));
    }

    public void setDefaultDestination(POI poi) {
        setDefaultDestination(searchController.convertPOIToSearchResult(poi));
    }

    private void setDefaultDestination(SearchResult searchResult) {
        destinationPOIDefault = searchResult;
    }

    public void resetDefaultDestination() {
        // Casting to Position picks the overload whose conversion turns null into null, so the
        // default destination becomes null.
        setDefaultDestination((Position) null);
    }

    /**
     * User action responders
     */

    private void showDirectionsSummary() {

        // Guards against a call with an empty side, which would make convertSearchResultToPosition
        // dereference null below.
        if (!readyToNavigate()) {
            Logger.error(TAG, "showDirectionsSummary() should not be called unless both originPOIModel and destinationPOIModel are not null");
            return;
        }

        hideKeyboard();

        // Recent results are updated before routing, so the two chosen places appear in the recent
        // list the next time it is shown.
        addOriginAndDestinationToRecentlyViewedSearchResults();

        convertPOIModelToPositionsAndRouteToNextScreen();
    }

    /**
     * Builds a new recent list with the origin first, then the destination, then the previous
     * recent items without header entries. Each of the two new items is added only when the search
     * controller accepts it against the current recent data. For example, with recent data
     * [Header, A, B], if the origin X is accepted and the destination A is not, the new list is
     * [X, A, B]. The result is put into the recent data and saved under the venue id.
     */
    private void addOriginAndDestinationToRecentlyViewedSearchResults() {
        List<SearchResult> updatedRecentSearchResults = new ArrayList<>();
        if (searchController.shouldAddSearchResultToRecentSearchResults(originPOIModel, mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data())) {
            updatedRecentSearchResults.add(originPOIModel);
        }
        if (searchController.shouldAddSearchResultToRecentSearchResults(destinationPOIModel, mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data())) {
            updatedRecentSearchResults.add(destinationPOIModel);
        }
        for (SearchResult searchResult : mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data()) {
            if (!(searchResult instanceof HeaderSearchResult)) {
                updatedRecentSearchResults.add(searchResult);
            }
        }
        searchController.populateSearchResultsRecyclerView(searchResults_RecentSearchResults_RecyclerView, searchResults_RecentSearchResults_Adapter, mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data(), updatedRecentSearchResults, 0xffdb76c9);
        mapViewController.recentlyViewedSearchResultsController.saveSearchResults_RecentSearchResults_Data(mapViewController.getVenue().getId());
    }

    /**
     * Both models must be non-null, since each is converted with getPosition.
     */
    private void convertPOIModelToPositionsAndRouteToNextScreen() {

        Position originPosition = convertSearchResultToPosition(originPOIModel);
        Position destinationPosition = convertSearchResultToPosition(destinationPOIModel);

        // The two positions are handed on; any security lane choice and the route itself happen in
        // that controller.
        mapViewController.getSecurityLaneSelectionViewController().maybeShowSecurityLaneSelection("SecurityLane", originPosition, destinationPosition);
    }

    /**
     * Leaves navigation: switches the map back to Normal mode, clears both defaults, hides this
     * panel, removes the drawn route and restores the map widgets.
     */
    private void returnToMapScreen() {

        Session.submitUserAction("stopNavTapped", new String[]{"venueId", mapViewController.getVenue().getId()});

        mapViewController.onModeChangedNotification(MapView.Mode.Normal);

        setDefaultOrigin((POI)null);

        setDefaultDestination((POI)null);

        hideNavigationInputScreen();

        mapViewController.getVenue().removeNavigationLine();

        mapViewController.showAllWidgets();
        mapViewController.hideNavigationCleanup();
    }

    /**
     * Support
     */

    private void giveFocusToNextBlankTextField() {
        // Origin comes before destination. Requesting focus runs the focus listener, which clears
        // the focused field; that is harmless here because only a field whose model is null gets
        // focus.
        if (!readyToNavigate()) {
            if (originPOIModel == null) {
                Util.showKeyboardAndRequestFocus(originTextView);
            }
            else if (destinationPOIModel == null) {
                Util.showKeyboardAndRequestFocus(destinationTextView);
            } else {
                Logger.warning(TAG, "Could not give focus to a text field because they're all populated");
            }
        }
        else {
            hideRelevantAndRecentSearchesIfAny();
        }
    }

    private void hideKeyboard() {
        Util.hideKeyboard( originTextView);
    }

    /**
     * Only afterTextChanged reacts. Text set through safelySetTextForTextView never reaches it,
     * because the watcher is detached during that set.
     */
    private TextWatcher textWatcherToOfferSearchSuggestionsForPartialQuery = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {

            // An emptied field goes back to the relevant and recent lists instead of searching for
            // an empty string.
            if (s.length() != 0) {

                // Offer search suggestions here
                offerSearchSuggestionsForPartialQuery(s.toString());
            } else {

                resetSearchResults();
            }
        }
    };

    /**
     * Empties the suggestions, shows the relevant and recent lists again if they have data, and
     * hides the no-results message. It also rebuilds the recent adapter through
     * showRecentSearchResultsIfAny.
     */
    private void resetSearchResults() {

        // Remove suggested results
        searchResults_SuggestedLocations_Data.clear();
        searchResults_SuggestedLocations_Adapter.notifyDataSetChanged();
        searchResults_SuggestedLocations_RecyclerView.setVisibility(View.GONE);

        // Re-show recent results
        showRelevantAndRecentSearchesIfAny();

        hideNoResultsFoundMessage();
    }

    /**
     * Hides only the input panel; the outer container keeps its visibility.
     */
    public void hideNavigationInputScreen() {
        navigationInput.setVisibility(View.GONE);
    }

    private void hideNoResultsFoundMessage() {
        navigationInputNoResultsFound.setVisibility(View.GONE);
    }

    private void showNoResultsFoundMessage() {
        navigationInputNoResultsFound.setVisibility(View.VISIBLE);
    }

    // Sets the text without triggering the search suggestions text watcher.
    private void safelySetTextForTextView(TextView textView, String textToDisplay) {

        // Accepts only the two input fields. A null or other view, for example targetEditText
        // before any field has focused, is logged and ignored.
        if (textView == null || !(originTextView == textView || destinationTextView == textView)) {
            Logger.warning(TAG,"safelySetTextForTextView called with wrong textView");
            return;
        }

        // The watcher is detached around setText and then attached again, so programmatic text
        // never starts a suggestion search.
        textView.removeTextChangedListener(textWatcherToOfferSearchSuggestionsForPartialQuery);
        textView.setText(textToDisplay);
        textView.addTextChangedListener(textWatcherToOfferSearchSuggestionsForPartialQuery);
    }

    private void safelySetTextForTextView(TextView textView, SearchResult poiModel) {

        // Shows the name, followed by the gate in parentheses when there is one and the result is
        // not the current location; for example, name "Cafe" and gate "B12" give "Cafe (B12)". The
        // name is read before anything else, so the result's name must not be null.
        String displayText = poiModel.getName();

        if (searchResultIsCurrentLocation(poiModel) || StringUtilities.nullOrEmptyString(poiModel.getGate())) {
            // do nothing
        } else {
            displayText += " (" + poiModel.getGate() + ")";
        }

        safelySetTextForTextView(textView, displayText);
    }

    private void showGetDirectionsButtonIfReadyToNavigate() {
        // Every change to the models passes through here, so the button always matches
        // readyToNavigate(), and with auto-advance on the summary opens as soon as both are set.
        setGetDirectionsButtonVisibility(readyToNavigate());

        if (automaticallyAdvanceToDirectionsSummary) {
            if (readyToNavigate()) {
                showDirectionsSummary();
            }
        }
    }

    /**
     * Hiding the button does not move focus; only showing it moves focus to the hidden view.
     */
    private void setGetDirectionsButtonVisibility(boolean visible) {

        if (visible) {
            getDirectionsButton.setVisibility(View.VISIBLE);

            // Give focus to the hidden text view so the keyboard's enter key shows as a "go" key.
            hiddenTextViewForChangingKeyboardEnterKeyToGoIcon.requestFocus();

        } else {
            getDirectionsButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when both defaults are non-null; it does not look at the current models.
     */
    public boolean haveDefaultOriginAndDestination() {
        return !(originPOIDefault == null || destinationPOIDefault == null);
    }

    private boolean readyToNavigate() {
        return originPOIModel != null && destinationPOIModel != null;
    }

    /**
     * Each list's visibility depends on its own data, so either one can be shown on its own.
     */
    private void showRelevantAndRecentSearchesIfAny() {
        showRelevantSearchResultsIfAny();
        showRecentSearchResultsIfAny();
    }

    private void hideRelevantAndRecentSearchesIfAny() {
        searchResults_RelevantSearchResults_RecyclerView.setVisibility(View.GONE);
        searchResults_RecentSearchResults_RecyclerView.setVisibility(View.GONE);
    }

    /**
     * Returns null for a null position. A position flagged as the current location is named
     * "Current Location", which the name checks elsewhere rely on; any other position keeps its
     * own name. The POI id is copied in both cases.
     */
    private SearchResult convertPositionToSearchResult(Position position) {

        SearchResult searchResult = null;
        if (position != null) {

            searchResult = new SearchResult(position);

            // Name priority is if a "Current Location" flag is set, use that name...
            if (position.getIsCurrentLocation()) {
                searchResult.setName("Current Location");
            }
            // ...else use the name set in the Position model.
            else {
                searchResult.setName(position.getName());
            }

            searchResult.setPoiId(position.getPoiId());
        }

        return searchResult;
    }

    /**
     * Reverses the naming rule: a result named "Current Location" in any letter case gets a
     * rebuilt Position carrying that name and the current-location flag, and any other result
     * returns its stored Position unchanged.
     */
    private Position convertSearchResultToPosition(SearchResult poiModel) {

        Position position = poiModel.getPosition();
        if (searchResultIsCurrentLocation(poiModel)) {
            position = new Position.Builder(position).name("Current Location").createPosition();
            position.setIsCurrentLocation(true);
        }

        return position;
    }

    private boolean searchResultIsCurrentLocation(SearchResult poiModel) {
        // Current location is recognised only by name, so any result named that way in any letter
        // case counts; a null name would throw here.
        return poiModel.getName().equalsIgnoreCase("Current Location");
    }

    @Override
    public boolean onBackPressed() {

        boolean handledTheTouchCausingBackPress = false;

        if (navigationInput.getVisibility() == View.VISIBLE) {

            returnToMapScreen();

            handledTheTouchCausingBackPress = true;
        }

        return handledTheTouchCausingBackPress;
    }

    /**
     * Detaches all three adapters from their lists and closes the search controller.
     */
    public void close() {
        searchResults_RelevantSearchResults_RecyclerView.setAdapter(null);
        searchResults_SuggestedLocations_RecyclerView.setAdapter(null);
        searchResults_RecentSearchResults_RecyclerView.setAdapter(null);
        searchController.close();
    }

    /**
     * Converts the position and keeps it for resetDefaultOrigin. A null position also clears any
     * field currently showing the current location. Any older current-location entry in the
     * relevant list is replaced by the new one, and the list's visibility is then updated.
     */
    public void setCurrentLocation(Position position) {

        currentLocation = convertPositionToSearchResult(position);

        if (currentLocation == null) {
            clearCurrentLocationDefaultIfSelected();
        }

        // Replace any previous current location in searchResults_RelevantSearchResults_Data with the new one.
        removeCurrentLocationIfInSearchResults(searchResults_RelevantSearchResults_Data);
        searchResults_RelevantSearchResults_Adapter.notifyDataSetChanged();

        if (currentLocation != null) {
            searchController.populateSearchResultsRecyclerView(searchResults_RelevantSearchResults_RecyclerView, searchResults_RelevantSearchResults_Adapter, searchResults_RelevantSearchResults_Data, Arrays.asList(new SearchResult[]{currentLocation}), 0xffdb76c9);
        }

        showRelevantSearchResultsIfAny();
    }

    /**
     * Despite its name, this clears the selected origin and destination fields, not the defaults,
     * whenever their name matches the current location.
     */
    private void clearCurrentLocationDefaultIfSelected() {
        if (originPOIModel != null) {
            if ("Current Location".equalsIgnoreCase(originPOIModel.getName())) {
                clearOrigin();
            }
        }
        if (destinationPOIModel != null) {
            if ("Current Location".equalsIgnoreCase(destinationPOIModel.getName())) {
                clearDestination();
            }
        }
    }

    private void removeCurrentLocationIfInSearchResults(List<SearchResult> searchResults) {
        // Removes only the first matching entry; the break stops the loop right after the removal,
        // so iteration does not continue over the changed list.
        for (SearchResult searchResult : searchResults) {
            if ("Current Location".equalsIgnoreCase(searchResult.getName())) {
                searchResults.remove(searchResult);
                break;
            }
        }
    }

    /**
     * Visibility follows Util.searchResultDataNotEmpty applied to the adapter's data.
     */
    private void showRelevantSearchResultsIfAny() {

        if (Util.searchResultDataNotEmpty(searchResults_RelevantSearchResults_Adapter.searchResults_Data)) {
            searchResults_RelevantSearchResults_RecyclerView.setVisibility(View.VISIBLE);
        } else {
            searchResults_RelevantSearchResults_RecyclerView.setVisibility(View.GONE);
        }
    }

    private void showRecentSearchResultsIfAny() {

        // Each call sets up the recent list again with a new adapter over the recent data held by
        // the recently-viewed controller.
        initSearchResultsRecyclerView(ll_map_view_navigation, searchResults_RecentSearchResults_RecyclerView);
        searchResults_RecentSearchResults_Adapter = new SearchResultsAdapter(mapViewController.recentlyViewedSearchResultsController.getSearchResults_RecentSearchResults_Data(), mapViewController);
        initSearchResultsAdapter(searchResults_RecentSearchResults_Adapter);
        searchResults_RecentSearchResults_RecyclerView.setAdapter(searchResults_RecentSearchResults_Adapter);

        // The suggestion and header entries are removed before the emptiness check, so the check
        // below counts only what remains after them.
        searchResults_RecentSearchResults_Adapter.removeSearchSuggestionResults();
        searchResults_RecentSearchResults_Adapter.removeHeaderSearchResults();

        if (Util.searchResultDataNotEmpty(searchResults_RecentSearchResults_Adapter.searchResults_Data)) {
            searchResults_RecentSearchResults_RecyclerView.setVisibility(View.VISIBLE);
        } else {
            searchResults_RecentSearchResults_RecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the theme and applies it right away to the panel's views.
     */
    public void setTheme(Theme theme) {
        this.theme = theme;
        theme();
    }

    private void theme() {

        navigationInput.setBackgroundColor(theme.getPropertyAsColor("view.directions.color.background"));
        navigationInput.invalidate();

        searchDirectionsBackground.setBackgroundColor(theme.getPropertyAsColor("view.directions.color.header"));
        searchDirectionsBackground.invalidate();

        // The same tint is set both on the ImageView and on its drawable with SRC_ATOP.
        swapOriginAndDestinationButton.setColorFilter(theme.getPropertyAsColor("view.directions.swap.color.tint").intValue());

        swapOriginAndDestinationButton.getDrawable().setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor("view.directions.swap.color.tint").intValue(), PorterDuff.Mode.SRC_ATOP));
        swapOriginAndDestinationButton.invalidate();

        getDirectionsButton.setTextSize(theme.getPropertyAsFloat("view.directions.show.font.size"));
        getDirectionsButton.setTypeface(theme.getPropertyAsTypeface("view.directions.show.font.name"));
        getDirectionsButton.setTextColor(theme.getPropertyAsColor("view.directions.show.enabled.color.text").intValue());
        getDirectionsButton.setBackgroundColor(theme.getPropertyAsColor("view.directions.show.enabled.color.background"));
        getDirectionsButton.invalidate();

        // Both fields are styled by DefaultTheme from property groups under different prefixes.
        DefaultTheme.textView(originTextView, theme, "view.directions.start");
        DefaultTheme.textView(destinationTextView, theme, "view.directions.end");
    }

}
