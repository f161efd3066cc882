/*
 * Keeps a per-venue list of recently viewed search results in shared preferences as JSON. load
 * must run first: it sets the list, falling back to an empty LinkedList when nothing is stored or
 * parsing fails, and until then the getter returns null and save cannot run. The getter hands out
 * the live list, so changes made through it are what save writes after trimming it to 30 entries
 * and removing duplicates.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvomex.sdk.configuration.DorvoMexSharedPreferences;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.internal.maps.model.searchresult.SuggestionSearchResult;
import com.dorvomex.sdk.maps.model.SearchResult;
import com.dorvomex.sdk.utility.RuntimeTypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecentlyViewedSearchResultsController {

    private static final String TAG = "RecentlyViewedSearchResultsController";
    /**
     * Trimming keeps the first 30 entries and drops the rest from the end of the list.
     */
    private static final int MAX_RECENT_SEARCHES = 30;
    private DorvoMexSharedPreferences dorvoMexSharedPreferences;

    public RecentlyViewedSearchResultsController(Context context) {
        dorvoMexSharedPreferences = new DorvoMexSharedPreferences(context);
    }

    public List<SearchResult> getSearchResults_RecentSearchResults_Data() {
        return searchResults_RecentSearchResults_Data;
    }

    private List<SearchResult> searchResults_RecentSearchResults_Data;
    /**
     * Declared as LinkedList so Gson builds a LinkedList, which the duplicate removal casts to.
     */
    private static final Type searchResults_RecentSearchResults_Data_type = new TypeToken<LinkedList<SearchResult>>() {}.getType();

    public void saveSearchResults_RecentSearchResults_Data(String venueId) {
        // Trimming runs before duplicate removal, so the saved list can end up shorter than 30: 32
        // entries containing two duplicate copies end up as 28.
        trimSearchResults_RecentSearchResults_Data();
        removeDuplicatesInSearchResults_RecentSearchResults_Data();

        try {
            String json = getGson().toJson(searchResults_RecentSearchResults_Data, searchResults_RecentSearchResults_Data_type);
            dorvoMexSharedPreferences.saveSearchResults_RecentSearchResults_Data_json(venueId, json);
        }
        catch (Exception e) {
            Logger.warning(TAG, "Could not save recent search results because [" + e + "]");
        }
    }

    public void loadSearchResults_RecentSearchResults_Data(String venueId) {
        try {
            String json = dorvoMexSharedPreferences.loadSearchResults_RecentSearchResults_Data_json(venueId);
            // A missing key yields an empty list rather than null.
            searchResults_RecentSearchResults_Data = (null != json) ? getGson().fromJson(json, searchResults_RecentSearchResults_Data_type) : new LinkedList<SearchResult>();
        }
        catch (Exception e) {
            Logger.warning(TAG, "Could not read recent search results because [" + e + "]");
            searchResults_RecentSearchResults_Data = new LinkedList<>();
        }
    }

    private void trimSearchResults_RecentSearchResults_Data() {
        while (searchResults_RecentSearchResults_Data.size() > MAX_RECENT_SEARCHES) {
            searchResults_RecentSearchResults_Data.remove(searchResults_RecentSearchResults_Data.size() - 1);
        }
    }

    private void removeDuplicatesInSearchResults_RecentSearchResults_Data() {
        // Iterates a snapshot so removals don't disturb the loop. removeLastOccurrence keeps the
        // earliest copy: three equal entries drop to two, then one, and the third snapshot visit
        // finds a count of 1. Equality is whatever SearchResult.equals defines.
        for (SearchResult searchResult : new ArrayList<>(searchResults_RecentSearchResults_Data)) {
            int numberOfThisSearchResult = Collections.frequency(searchResults_RecentSearchResults_Data, searchResult);
            if (numberOfThisSearchResult > 1) {
                ((LinkedList<SearchResult>) searchResults_RecentSearchResults_Data).removeLastOccurrence(searchResult);
            }
        }
    }

    /**
     * Registers the base type and two subtypes so each stored entry is read back as the class it
     * was written as. A new Gson is built on every call.
     */
    private Gson getGson() {
        RuntimeTypeAdapterFactory<SearchResult> typeFactory = RuntimeTypeAdapterFactory
                .of(SearchResult.class)
                .registerSubtype(SearchResult.class)
                .registerSubtype(HeaderSearchResult.class)
                .registerSubtype(SuggestionSearchResult.class);
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(typeFactory).create();
        return gson;
    }
}
