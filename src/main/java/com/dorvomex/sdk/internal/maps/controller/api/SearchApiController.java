/*
 * Exposes the Search API's autocomplete and search calls as RxJava Observables. Each method logs
 * its arguments at debug level when called, then returns an Observable whose subscribe action
 * builds a result listener tied to that subscriber and starts the search. Nothing is sent until
 * subscription, and each subscription sends its own request. Every listener follows one pattern.
 * It drops the result if the subscriber has already unsubscribed, and treats a null or empty
 * exceptionMessage as success, emitting the result and then completing. Otherwise it logs a
 * warning and emits an Exception carrying the message.
 */
package com.dorvomex.sdk.internal.maps.controller.api;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.model.Search;
import com.dorvomex.sdk.maps.model.SearchResults;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;

/**
 * Final and made only of static members, so it serves purely as a holder for these factory
 * methods.
 */
public final class SearchApiController {

    /**
     * Public constant used as the logger tag for every debug and warning line in this class.
     */
    public static final String SEARCH_API_CONTROLLER = "SearchApiController";


    public static Observable<List<String>> autocomplete(Search search, String query)
    {
        // Logged when the Observable is built, not when it is subscribed, so an Observable that is
        // never subscribed still leaves this line; %s prints each argument's toString, or null for
        // a null argument.
        Logger.debug(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "autocomplete [%s] [%s]", search, query));

        Observable<List<String>> searchObservable = Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(final Subscriber<? super List<String>> subscriber) {
                Search.OnAutocompleteResultsListener onAutocompleteResultsListener = new Search.OnAutocompleteResultsListener() {
                    @Override
                    public void onAutocompleteResults(String query, String[] autocompleteTemplates, String exceptionMessage) {
                        // A result that arrives after the subscriber has unsubscribed is
                        // discarded, so no event is sent to a subscriber that no longer listens.
                        if(subscriber.isUnsubscribed()) {
                            return;
                        }
                        // Success is decided only by the message, not by the payload: an empty
                        // message with a null result still counts as success.
                        if(StringUtilities.nullOrEmptyString(exceptionMessage)) {
                            // Arrays.asList gives a fixed-size view backed by the array, so the
                            // emitted list rejects add and remove, and a null array throws
                            // NullPointerException here instead of reaching onError.
                            List<String> autocompleteResults = Arrays.asList(autocompleteTemplates);
                            subscriber.onNext(autocompleteResults);
                            // The stream ends after this one list, so each subscription yields at
                            // most one emission.
                            subscriber.onCompleted();
                        } else {
                            Logger.warning(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "onAutocompleteResults error [%s]", exceptionMessage));
                            subscriber.onError(new Exception(exceptionMessage));
                        }

                    }
                };
                search.autocomplete(query, onAutocompleteResultsListener);
            }
        });

        return searchObservable;
    }

    public static Observable<SearchResults> search(Search search, String query)
    {
        Logger.debug(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "search [%s] [%s]", search, query));

        Observable<SearchResults> searchObservable = Observable.create(new Observable.OnSubscribe<SearchResults>() {
            @Override
            public void call(final Subscriber<? super SearchResults> subscriber) {
                Search.OnSearchResultsListener onSearchResultsListener = new Search.OnSearchResultsListener() {
                    @Override
                    public void onSearchResults(SearchResults searchResults, String exceptionMessage) {
                        if(subscriber.isUnsubscribed()) {
                            return;
                        }
                        if(StringUtilities.nullOrEmptyString(exceptionMessage)) {
                            subscriber.onNext(searchResults);
                            subscriber.onCompleted();
                        } else {
                            Logger.warning(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "onSearchResults error [%s]", exceptionMessage));
                            subscriber.onError(new Exception(exceptionMessage));
                        }

                    }
                };
                // The query string is passed on as given, with no trimming or empty check in this
                // class.
                search.search(query, onSearchResultsListener);
            }
        });

        return searchObservable;
    }

    /**
     * Same contract as search, but the query is a list of terms passed unchanged to
     * searchWithTerms.
     */
    public static Observable<SearchResults> searchWithTerms(Search search, List<String> terms)
    {
        Logger.debug(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "searchWithTerms [%s] [%s]", search, terms));

        Observable<SearchResults> searchObservable = Observable.create(new Observable.OnSubscribe<SearchResults>() {
            @Override
            public void call(final Subscriber<? super SearchResults> subscriber) {
                Search.OnSearchWithTermsResultListener onSearchWithTermsResultListener = new Search.OnSearchWithTermsResultListener() {
                    @Override
                    public void onSearchWithTerms(SearchResults searchResults, String exceptionMessage) {
                        if(subscriber.isUnsubscribed()) {
                            return;
                        }
                        if(StringUtilities.nullOrEmptyString(exceptionMessage)) {
                            subscriber.onNext(searchResults);
                            subscriber.onCompleted();
                        } else {
                            Logger.warning(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "onSearchWithTerms error [%s]", exceptionMessage));
                            subscriber.onError(new Exception(exceptionMessage));
                        }
                    }
                };
                search.searchWithTerms(terms, onSearchWithTermsResultListener);
            }
        });

        return searchObservable;
    }

    /**
     * Term search narrowed by a level id and a coordinate; latitude and longitude are boxed
     * Doubles and are passed through as given.
     */
    public static Observable<SearchResults> proximitySearchWithTerms(
            Search search,
            List<String> terms,
            String levelId,
            Double searchLatitude,
            Double searchLongitude)
    {
        // %f prints six decimals in the default locale, so a latitude of 51.5 logs as 51.500000,
        // or 51,500000 where the default locale uses a decimal comma; a null Double prints as
        // null.
        Logger.debug(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "proximitySearchWithTerms [%s] [%s] [%s] [%f] [%f]", search, terms, levelId, searchLatitude, searchLongitude));

        Observable<SearchResults> searchObservable = Observable.create(new Observable.OnSubscribe<SearchResults>() {
            @Override
            public void call(final Subscriber<? super SearchResults> subscriber) {
                Search.OnProximitySearchWithTermsResultsListener onProximitySearchWithTermsResultsListener = new Search.OnProximitySearchWithTermsResultsListener() {
                    @Override
                    public void onProximitySearchWithTermsResults(SearchResults searchResults, String exceptionMessage) {
                        if(subscriber.isUnsubscribed()) {
                            return;
                        }
                        if(StringUtilities.nullOrEmptyString(exceptionMessage)) {
                            subscriber.onNext(searchResults);
                            subscriber.onCompleted();
                        } else {
                            Logger.warning(SEARCH_API_CONTROLLER, String.format(Locale.getDefault(), "onProximitySearchWithTermsResults error [%s]", exceptionMessage));
                            subscriber.onError(new Exception(exceptionMessage));
                        }
                    }
                };
                search.proximitySearchWithTerms(
                        terms,
                        levelId,
                        searchLatitude,
                        searchLongitude,
                        onProximitySearchWithTermsResultsListener);
            }
        });

        return searchObservable;
    }
}
