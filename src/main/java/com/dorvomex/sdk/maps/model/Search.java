package com.dorvomex.sdk.maps.model;

import java.util.List;

/**
 * Search over a venue's places. Results arrive later through the listener, each listener with an
 * exception message that is null or empty on success.
 */
public interface Search {

    void autocomplete(String query, OnAutocompleteResultsListener onAutocompleteResultsListener);

    void search(String query, OnSearchResultsListener onSearchResultsListener);

    void proximitySearch(String query, Double latitude, Double longitude, OnProximitySearchResultListener onProximitySearchResultListener);

    /**
     * @param tag the text typed by the user, searched together with the terms
     */
    void proximitySearchWithTerms(List<String> terms, String tag, Double latitude, Double longitude, OnProximitySearchWithTermsResultsListener onProximitySearchWithTermsResultsListener);

    void multiTermSearch(List<String> terms, OnMultiTermSearchResultListener onMultiTermSearchResultListener);

    void searchWithTerms(List<String> terms, OnSearchWithTermsResultListener onSearchWithTermsResultListener);

    // Each listener declares exactly one method: the JavaScript callback calls the first declared
    // method of the interface.

    interface OnAutocompleteResultsListener {
        void onAutocompleteResults(String query, String[] autocompleteTemplates, String exceptionMessage);
    }

    interface OnSearchResultsListener {
        void onSearchResults(SearchResults searchResults, String exceptionMessage);
    }

    interface OnProximitySearchResultListener {
        void onProximitySearchResult(SearchResults searchResults, String exceptionMessage);
    }

    interface OnProximitySearchWithTermsResultsListener {
        void onProximitySearchWithTermsResults(SearchResults searchResults, String exceptionMessage);
    }

    interface OnMultiTermSearchResultListener {
        void onMultiTermSearchResult(SearchResults searchResults, String exceptionMessage);
    }

    interface OnSearchWithTermsResultListener {
        void onSearchWithTerms(SearchResults searchResults, String exceptionMessage);
    }
}
