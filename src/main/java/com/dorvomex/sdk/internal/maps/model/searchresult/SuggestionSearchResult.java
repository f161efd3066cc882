package com.dorvomex.sdk.internal.maps.model.searchresult;

import com.dorvomex.sdk.maps.model.SearchResult;

/**
 * A search suggestion row (a keyword to search for). The suggestion is also the result's name, so
 * the row shows it as its title; it has no position and no POI.
 */
public class SuggestionSearchResult extends SearchResult {

    private String searchSuggestion;

    public SuggestionSearchResult(String searchSuggestion) {
        super(null);
        this.searchSuggestion = searchSuggestion;
        setName(searchSuggestion);
    }

    public String getSearchSuggestion() {
        return searchSuggestion;
    }
}
