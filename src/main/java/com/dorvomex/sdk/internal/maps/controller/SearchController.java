/*
 * Runs map search for a map view. Typed query text goes through a debouncing subject, while
 * autocomplete and term searches are handed to SearchApiController. Proximity and non-proximity
 * results are merged so that the "other" list holds only entries missing from the main results,
 * each once. Results are then written into a caller-owned list behind a RecyclerView adapter,
 * optionally after a header row, and the view is shown or hidden by whether that list has data.
 * Errors are logged and shown as an alert through the MapViewController, whose context must be
 * available at construction because resources are read from it there.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.internal.maps.adapter.SearchResultsAdapter;
import com.dorvomex.sdk.internal.maps.controller.api.SearchApiController;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.maps.model.SearchResults;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public class SearchController {

    /**
     * Sentinel for the headerID argument of populateSearchResultsRecyclerView meaning "no header
     * row"; any other value is used as a string resource ID.
     */
    public static final int NO_HEADER                  = -2394423;

    private static final String TAG = "SearchController";

    private Search          search;

    private Resources       contextResources;

    private MapViewController mapViewController;


    /**
     * Fed by onNext; the debounced chain on it is built once in the constructor.
     */
    private PublishSubject searchInputDebouncer;

    public SearchController(Search search, Func1<String, Observable> debounceReceiver, MapViewController mapViewController) {
        this.search = search;
        this.mapViewController = mapViewController;
        this.contextResources = mapViewController.getContext().getResources();
        this.setupSearchInputDebouncing(debounceReceiver);
    }

    private void setupSearchInputDebouncing(Func1<String, Observable> debounceReceiver) {
        this.searchInputDebouncer = PublishSubject.create();
        // Only the last query after 1000 ms without new input reaches debounceReceiver; typing
        // "gat" then "gate" within a second passes only "gate".
        this.searchInputDebouncer.debounce(1000, TimeUnit.MILLISECONDS)
                .map(debounceReceiver)
                .subscribe();
    }

    /**
     * Must not be called after close(), which sets the subject to null.
     */
    void onNext(String query) {
        searchInputDebouncer.onNext(query);
    }

    public void close() {
        // Only drops this reference to the subject; the chain built in setupSearchInputDebouncing
        // is not unsubscribed here.
        searchInputDebouncer = null;
    }

    /**
     * <b> Autocomplete </b>
     *
     * @param partialQuery partial query text to complete
     *
     */
    Observable searchForTermsMatchingPartialQuery(String partialQuery) {
        return SearchApiController.autocomplete(search, partialQuery);
    }

    /**
     * <b> Search </b>
     * For user selected autocompleted terms, combining proximity and non proximity results.
     *
     * @param text                     query term
     * @param currentPosition position from search result
     * @param terms                    Collection of object return by autocomplete request
     */
    Observable searchForLocationsMatchingSuggestedSearches(String text,
                                                                   Position currentPosition,
                                                                   List<String> terms) {

        // Uses the latitude and longitude of currentPosition, so it must be non-null and carry a
        // LatLng.
        Observable<SearchResults> proximityResultsObservable = SearchApiController.proximitySearchWithTerms(search,
                terms,
                text,
                currentPosition.getLatLng().getLat(),
                currentPosition.getLatLng().getLng());

        Observable<SearchResults> nonProximityResultsObservable = SearchApiController.searchWithTerms(search,
                terms);

        // combineLatest emits only once both searches have produced a value, and re-emits with the
        // newest pair if either emits again.
        return Observable.combineLatest(proximityResultsObservable,
                nonProximityResultsObservable,
                mergeSearchResultsIntoProximityResults());
    }

    private Func2<SearchResults, SearchResults, SearchResults> mergeSearchResultsIntoProximityResults() {
        return new Func2<SearchResults, SearchResults, SearchResults>() {

            @Override
            public SearchResults call(SearchResults proximityResults, SearchResults nonProximityResults) {
                // Steps are:
                //
                // 1. Put all results in as "other buildings".
                // 2. Remove the ones already present in the proximity results.
                // 3. Remove dups.

                final List<SearchResult> moveOthersToResults = new ArrayList<>();
                // Order matters: proximity "others" come first, then non-proximity main results,
                // then non-proximity "others", and removeDuplicates keeps the first occurrence, so
                // earlier sources win.
                moveOthersToResults.addAll(proximityResults.getOtherResults());

                moveOthersToResults.addAll(nonProximityResults.getResults());
                moveOthersToResults.addAll(nonProximityResults.getOtherResults());

                List<SearchResult> filteredRemoved = removeSuggestedLocationsFromOtherLocations(
                        proximityResults.getResults(),
                        moveOthersToResults);

                List<SearchResult> filteredDups =  removeDuplicates(filteredRemoved);

                // Overwrites proximityResults' other-results list in place and returns the same
                // object, so that list must be modifiable.
                proximityResults.getOtherResults().clear();
                proximityResults.getOtherResults().addAll(filteredDups);
                return proximityResults;
            }
        };
    }

    /**
     * Keeps each entry of otherResults that equals no entry of results, in original order; with
     * results [A] and otherResults [A, B, A] the result is [B].
     */
    private List<SearchResult> removeSuggestedLocationsFromOtherLocations(List<SearchResult> results, List<SearchResult> otherResults) {
        List<SearchResult> filteredOtherResults = new ArrayList<>();
        for (int i = 0; i < otherResults.size(); i++) {
            SearchResult otherResult = otherResults.get(i);
            boolean filterOtherResult = false;
            for (int k = 0; k < results.size() && !filterOtherResult; k++) {
                SearchResult result = results.get(k);
                if (otherResult.equals(result)) {
                    filterOtherResult = true;
                }
            }
            if (!filterOtherResult) filteredOtherResults.add(otherResult);
        }
        return filteredOtherResults;
    }

    /**
     * Keeps the first occurrence of each equal item in order, comparing every item against all
     * kept ones, so [B, C, B] becomes [B, C].
     */
    private List<SearchResult> removeDuplicates(List<SearchResult> items) {
        List<SearchResult> filteredDupResults = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            SearchResult item = items.get(i);
            boolean keepMoving = true;
            for (int k = 0; k < filteredDupResults.size() && keepMoving; k++) {
                SearchResult putInFilteredDupResult = filteredDupResults.get(k);
                if (item.equals(putInFilteredDupResult)) {
                    keepMoving = false;
                }
            }
            if (keepMoving) filteredDupResults.add(item);
        }
        return filteredDupResults;
    }

    void populateSearchResultsRecyclerView(RecyclerView recyclerView,
                                           SearchResultsAdapter searchResultsRecyclerViewAdapter,
                                           List<SearchResult> currentSearchResults,
                                           List<SearchResult> results,
                                           int headerID) {
        // The caller's list is emptied first, so after this call it holds only the optional header
        // plus the new results.
        currentSearchResults.clear();

        // A header is added only for a real resource ID; passing NO_HEADER skips it.
        if(NO_HEADER != headerID) {
            currentSearchResults.add(new HeaderSearchResult(contextResources.getString(headerID)));
        }

        // Do Search Results
        addAllSearchResultsToAdapterData(results,
                                         currentSearchResults);

        showOrHideSearchResultsRecyclerView(recyclerView,
                                            searchResultsRecyclerViewAdapter,
                                            currentSearchResults);

    }


    void addAllSearchResultsToAdapterData(List<SearchResult> dataList, List<SearchResult> searchResultsListToAppend) {
        if(dataList.size() > 0) {
            searchResultsListToAppend.addAll(dataList);
        }
    }

    void showOrHideSearchResultsRecyclerView(RecyclerView recyclerView, SearchResultsAdapter searchResultsRecyclerViewAdapter, List<SearchResult> currentSearchResults) {
        // The adapter is notified only when there is data; when the list is empty the view is just
        // hidden.
        if(Util.searchResultDataNotEmpty(currentSearchResults)) {
            searchResultsRecyclerViewAdapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false only when the result has no POI id and its position is flagged as the current
     * location; anything with a POI id, or with no position, is accepted.
     */
    boolean shouldAddSearchResultToRecentSearchResults(SearchResult newSearchResult, List<SearchResult> recentSearchResults) {
        boolean result;

        if (null != newSearchResult.getPoiId()) {
            result = true;
        } else {
            if (null != newSearchResult.getPosition() &&
                newSearchResult.getPosition().getIsCurrentLocation())
                result = false;
            else
                result = true;
        }
        return result;
    }

    /**
     * A null POI yields null; the POI id is read from the POI's position, so poi.getPosition()
     * must be non-null.
     */
    SearchResult convertPOIToSearchResult(POI poi) {
        SearchResult result;
        if (null != poi) {
            result = new SearchResult(poi.getPosition());
            result.setName(poi.getName());
            result.setGate(poi.getGate());
            result.setBuilding(poi.getBuilding());
            result.setPoiId(poi.getPosition().getPoiId());
            result.setIcon(poi.getIcon());
        } else {
            result = null;
        }
        return result;
    }

    void handleSearchError(Throwable e, String searchType) {
        // searchType only labels the log line; the dialog text does not include it.
        Logger.warning(TAG, "searchType=[" + searchType + "] onError e=[" + e + "]");
        String dialogBoxTitle = contextResources.getString(com.dorvomex.sdk.R.string.ll_search_unavailable_title);
        // The Throwable itself is passed as the format argument of the message string.
        String dialogBoxMessage = contextResources.getString(com.dorvomex.sdk.R.string.ll_search_unavailable_message, e);
        mapViewController.showAlertDialogBox(dialogBoxTitle, dialogBoxMessage);
    }

}
