package com.dorvomex.sdk.internal.maps.model.searchresult;

import com.dorvomex.sdk.maps.model.SearchResult;

/**
 * A section header row in a search results list. Its title is the result's name; it has no
 * position and no POI.
 */
public class HeaderSearchResult extends SearchResult {

    public HeaderSearchResult(String title) {
        super(null);
        setName(title);
    }
}
