package com.dorvomex.sdk.maps.model;

import android.content.res.Resources;

/**
 * Shared descriptive fields for map locations such as floors. The category is compared against the
 * constants below.
 */
public interface Location {

    // Specialty location categories supported by maps
    public static final String CATEGORY_SMARTCAMPUS = "smartcampus";
    /**
     * The category constants are lowercase literals and must match getCategory() exactly.
     */
    public static final String CATEGORY_AIRPORT = "airport";

    /**
     * Gets the global identifier of this <code>Location</code>.
     * @return id
     */
    public String getId();

    /**
     * The category of this location.
     *
     * Examples:  airport, smartcampus, ...
     */
    public String getCategory();

    /**
     * The name of this location.
     */
    public String getName();
    
    /**
     * The details of this location.
     *
     * Examples: Level 1, Lobby, Central Court, ...
     */
    public String getDetails();

    /**
     * Gets the name with optional details of this <code>Location</code> appended to it.
     * @param resources Default resources as returned from getResources().
     * @return A string containing the name with optional details of this <code>Location</code> appended to it.
     */
    public String getNameWithOptionalDetails(Resources resources);
    
    /**
     * Indicates whether the <code>Location</code> has valid details.
     * @return <code>true</code> if the location has details
     */
    public boolean hasDetails();

    /**
     * The formatted address of the location.
     */
    public String getAddress();
    
    /**
     * Terms pertaining to search relevance.
     */
    public String getKeywords();

    /**
     * Additional attributes of the location.
     */
    public java.util.Map<String, String> getAttributes();

    /**
     * Access information for the location.
     */
    public String getAccess();

    /**
     * The phone number for the location.
     */
    public String getPhone();

    /**
     * The website for the location.
     */
    public String getWebsite();

}
