/*
 * Reads and writes SDK values in one private SharedPreferences file. The file's name comes from a
 * resource string formatted with a version number. Every value is stored as a string under a key
 * built from a string resource. Recent search results and selected security types are raw JSON
 * strings, stored as given under keys formatted with a venue id or security category. Their
 * loaders return null when the key is absent. Booleans and strings are first turned into JSON by
 * Gson, and their loaders throw IllegalArgumentException when the key is absent, so a caller can
 * test with sharedPreferenceForKeyExists before loading.
 */
package com.dorvomex.sdk.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.dorvomex.sdk.R;

/**
 * This class safely manages all access to DorvoMex' shared preferences
 */
public class DorvoMexSharedPreferences {

    // Changing this SHARED_PREFERENCES_VERSION will 'create' a fresh set of empty shared preferences and avoid the
    // need to purge.  It is substituted into the shared preferences file name in the getSharedPreferences() method
    private static final String SHARED_PREFERENCES_VERSION = "1";

    private static final String TAG = "DorvoMexSharedPreferences";

    /**
     * Used both to resolve key and file-name resources and to open the preferences, so each call
     * re-resolves the file name.
     */
    private Context context;

    public DorvoMexSharedPreferences(Context inContext) {
        context = inContext;
    }

    //######################################################################################
    //
    // General: public methods
    //
    //######################################################################################

    public void purgeDorvoMexSharedPreferences() {
        // Clears only the versioned file; files named with other versions are untouched. apply()
        // commits in memory at once and writes to disk asynchronously.
        try {
            SharedPreferences prefs = getSharedPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
        } catch ( Exception exception ) {
            // Failures are logged and not propagated, so a purge never throws to the caller.
            Logger.warning(TAG, "Could not purge DorvoMex shared preferences because [" + exception + "]");
        }
    }

    /**
     * Works for keys written by any save method here, since all of them store strings.
     */
    public boolean sharedPreferenceForKeyExists(int keyId) {
        SharedPreferences prefs = getSharedPreferences();
        String keyAsString = context.getString(keyId);

        String objectAsString = prefs.getString(keyAsString, null);

        return ( objectAsString != null);
    }

    //######################################################################################
    //
    // SearchResults.RecentSearchesResults.Data + json
    //
    //######################################################################################

    public void saveSearchResults_RecentSearchResults_Data_json(String venueId, String searchResultsDataJsonString) {
        // The key embeds venueId, so each venue keeps its own recent results; saving again for the
        // same venue replaces the earlier value.
        String sharedPreferenceKey = computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(venueId);
        saveSharedPreferenceKeyValuePair(sharedPreferenceKey, searchResultsDataJsonString);
    }

    public String loadSearchResults_RecentSearchResults_Data_json(String venueId) {
        String sharedPreferenceKey = computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(venueId);

        SharedPreferences prefs = getSharedPreferences();
        // Returns the stored JSON unparsed, or null if nothing was saved for this venue.
        return prefs.getString(sharedPreferenceKey, null);
    }

    private String computeSearchResults_RecentSearchResults_Data_JsonSharedPreferenceKey(String venueId) {
        // The resource string is treated as a format pattern with venueId as its argument.
        return context.getString(R.string.ll_shared_preferences_key_recent_search_results_data_for_venue, venueId);
    }

    //######################################################################################
    //
    // SecurityTypesSelected + json
    //
    //######################################################################################

    public void saveSecurityTypesSelected_json(String securityCategory, String sharedPreferenceValue) {
        // Keyed by securityCategory, so each category keeps one independent value.
        String sharedPreferenceKey = computeSecurityTypesSelected_jsonSharedPreferenceKey(securityCategory);
        saveSharedPreferenceKeyValuePair(sharedPreferenceKey, sharedPreferenceValue);
    }

    public String loadSecurityTypesSelected_json(String securityCategory) {
        String sharedPreferenceKey = computeSecurityTypesSelected_jsonSharedPreferenceKey(securityCategory);

        SharedPreferences prefs = getSharedPreferences();
        // Returns null when no value has been saved for this category.
        return prefs.getString(sharedPreferenceKey, null);
    }

    private String computeSecurityTypesSelected_jsonSharedPreferenceKey(String securityCategory) {
        return context.getString(R.string.ll_shared_preferences_key_security_types_selected_data_for_securitycategory,
                securityCategory);
    }

    //######################################################################################
    //
    // Save/load of single primitive types: boolean and String.
    // Non primitive types should use the Gson serialization pattern.
    //
    //######################################################################################

    public void saveBooleanSharedPreference(int keyId, boolean value) {
        // Gson writes the boolean as the text true or false, which loadBooleanSharedPreference
        // parses back.
        String sharedPreferenceValue = new GsonBuilder().create().toJson(value, boolean.class);
        String sharedPreferenceKey = context.getString(keyId);

        saveSharedPreferenceKeyValuePair(sharedPreferenceKey, sharedPreferenceValue);
    }

    public boolean loadBooleanSharedPreference(int keyId) throws IllegalArgumentException {
        SharedPreferences prefs = getSharedPreferences();
        String sharedPreferenceKey = context.getString(keyId);

        String objectAsString = prefs.getString(sharedPreferenceKey, null);
        // Absence is reported as an exception rather than a default value, unlike the JSON loaders
        // above.
        if ( objectAsString == null ) {
            String message = "No existing shared preference for key [" + sharedPreferenceKey + "]";

            throw new IllegalArgumentException(message);
        }

        return new GsonBuilder().create().fromJson(objectAsString, boolean.class);
    }

    public void saveStringSharedPreference(int keyId, String value) {
        // Stored as JSON, so the value abc is kept with surrounding quotes as "abc", and a null
        // value becomes the text null.
        String sharedPreferenceValue = new GsonBuilder().create().toJson(value, String.class);
        String sharedPreferenceKey = context.getString(keyId);

        saveSharedPreferenceKeyValuePair(sharedPreferenceKey, sharedPreferenceValue);
    }

    public String loadStringSharedPreference(int keyId) throws IllegalArgumentException {
        SharedPreferences prefs = getSharedPreferences();
        String sharedPreferenceKey = context.getString(keyId);

        String objectAsString = prefs.getString(sharedPreferenceKey, null);
        if ( objectAsString == null ) {
            String message = "No existing shared preference for key [" + sharedPreferenceKey + "]";

            throw new IllegalArgumentException(message);
        }
        // Reverses the quoting done by saveStringSharedPreference, so only values written there
        // read back as the original text.
        return new GsonBuilder().create().fromJson(objectAsString, String.class);
    }

    //######################################################################################
    //
    // General: Private methods
    //
    //######################################################################################

    private SharedPreferences getSharedPreferences() {
        String sharedPreferencesWithVersion = context.getString(R.string.ll_shared_preferences_file_name, SHARED_PREFERENCES_VERSION);
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        SharedPreferences prefs = context.getSharedPreferences(sharedPreferencesWithVersion, Context.MODE_PRIVATE);
        return prefs;
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        return editor;
    }

    private void saveSharedPreferenceKeyValuePair(String sharedPreferenceKey, String sharedPreferenceValue) {
        SharedPreferences.Editor prefsEditor = getSharedPreferencesEditor();
        prefsEditor.putString(sharedPreferenceKey, sharedPreferenceValue);
        // apply() is asynchronous, but a load right after it in the same process already sees the
        // new value.
        prefsEditor.apply();
    }
}
