/*
 * Forwards each search request from native code to a search object on the JavaScript side. Every
 * method first logs its arguments under the DEFAULT_SEARCH tag. It then calls the JavaScript
 * method named after the Java method plus "ForNativeApp", passing the arguments in their order
 * and, last, a function generated from the caller's listener and that listener's interface class.
 * Nothing is returned: results can only reach the caller through that generated function. All
 * calls go through the single JavaScriptProxyObject created in the constructor.
 */
package com.dorvomex.sdk.maps.implementation;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.model.Search;

import java.util.List;
import java.util.Locale;

public class DefaultSearch implements Search, JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Used as the log tag by every method in this class.
     */
    public static final String DEFAULT_SEARCH = "DefaultSearch";
    /**
     * Set once in the constructor and used by every search call. Transient, so Java serialization
     * leaves it out.
     */
    private transient JavaScriptProxyObject javaScriptProxyObject;

    /**
     * Package-private, so instances are made only within this package. The uuid and environment
     * are handed straight to the proxy, with this object as its owner.
     */
    DefaultSearch(JavaScriptEnvironment javaScriptEnvironment, String uuid) {
        javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, 0, uuid);
    }

    @Override
    public void autocomplete(String query, OnAutocompleteResultsListener onAutocompleteResultsListener) {
        // Formatting uses the default locale, and the query appears in brackets, e.g.
        // "autocomplete [cafe]". A null query prints as [null].
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "autocomplete [%s]", query));
        // The JavaScript method receives exactly two arguments: the query, then the generated
        // callback function.
        javaScriptProxyObject.callJavaScriptMethod(
                "autocompleteForNativeApp",
                query,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onAutocompleteResultsListener, OnAutocompleteResultsListener.class)
        );
    }

    @Override
    public void search(String query, OnSearchResultsListener onSearchResultsListener) {
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "search [%s]", query));
        javaScriptProxyObject.callJavaScriptMethod(
                "searchForNativeApp",
                query,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onSearchResultsListener, OnSearchResultsListener.class)
        );
    }

    @Override
    public void proximitySearch(String query, Double latitude, Double longitude, OnProximitySearchResultListener onProximitySearchResultListener) {
        // %f prints six decimals in the default locale, so latitude 52.5 logs as [52.500000], or
        // as [52,500000] where the comma is the decimal separator. A null Double prints as [null].
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "proximitySearch [%s] [%f] [%f]", query, latitude, longitude));
        javaScriptProxyObject.callJavaScriptMethod(
                "proximitySearchForNativeApp",
                query,
                latitude,
                longitude,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onProximitySearchResultListener, OnProximitySearchResultListener.class)
        );
    }

    @Override
    public void proximitySearchWithTerms(List<String> terms, String tag, Double latitude, Double longitude, OnProximitySearchWithTermsResultsListener onProximitySearchWithTermsResultsListener) {
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "proximitySearchWithTerms [%s] [%s] [%f] [%f]", terms, tag, latitude, longitude));
        // Argument order on the JavaScript side is terms, tag, latitude, longitude, then the
        // callback; the terms list is passed as a List and the proxy decides how it is encoded.
        javaScriptProxyObject.callJavaScriptMethod(
                "proximitySearchWithTermsForNativeApp",
                terms,
                tag,
                latitude,
                longitude,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onProximitySearchWithTermsResultsListener, OnProximitySearchWithTermsResultsListener.class)
        );
    }

    @Override
    public void multiTermSearch(List<String> terms, OnMultiTermSearchResultListener onMultiTermSearchResultListener) {
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "multiTermSearch [%s]", terms));
        // Same pattern as searchWithTerms below, differing only in the JavaScript method name and
        // the listener interface used to build the callback.
        javaScriptProxyObject.callJavaScriptMethod(
                "multiTermSearchForNativeApp",
                terms,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onMultiTermSearchResultListener, OnMultiTermSearchResultListener.class)
        );
    }

    @Override
    public void searchWithTerms(List<String> terms, OnSearchWithTermsResultListener onSearchWithTermsResultListener) {
        Logger.debug(DEFAULT_SEARCH, String.format(Locale.getDefault(), "searchWithTerms [%s]", terms));
        javaScriptProxyObject.callJavaScriptMethod(
                "searchWithTermsForNativeApp",
                terms,
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(onSearchWithTermsResultListener, OnSearchWithTermsResultListener.class)
        );
    }
}
