package com.dorvomex.sdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a search, read by Gson from the JavaScript answer
 * <code>{"results": [...], "otherResults": [...]}</code>: the main results (e.g. near the searched
 * position) and the other results. Both lists are mutable.
 */
public class SearchResults {

    private List<SearchResult> results = new ArrayList<>();
    private List<SearchResult> otherResults = new ArrayList<>();

    public List<SearchResult> getResults() {
        return results;
    }

    public List<SearchResult> getOtherResults() {
        return otherResults;
    }

}
