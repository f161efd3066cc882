package com.dorvomex.sdk.configuration;

import com.dorvomex.sdk.maps.model.Venue;

import java.util.TimeZone;

/**
 * This interface provides a way for the application developer to provide
 * a customized venue time zone used for displaying POI open/close times
 * local to the map venue's geographic location (which may vary from the
 * device's actual local time zone).
 */
public interface DorvoMexTimeZoneVenueProvider {
    TimeZone getTimeZoneVenue(Venue sourceVenue);
}
