package com.dorvomex.sdk.maps.model;

import java.util.Map;

/**
 * Check-in at a place, supplied by the host app through Configuration.setPOICheckin. The SDK shows
 * the check-in button and screens; the host decides eligibility and performs the check-in.
 */
public interface POICheckin {

    /**
     * Texts of the check-in screens by key, e.g. "checkinTitle".
     */
    Map<String, String> poiCheckinConfiguration();

    /**
     * Asks whether the check-in button is shown; the answer arrives through the listener.
     */
    void poiCheckinEligibility(POICheckinEligibilityListener listener);

    /**
     * Checks in for the given check-in id and number of guests; the outcome arrives through the
     * listener.
     */
    void poiCheckin(String checkinId, int guestCount, POICheckinListener listener);

    enum POICheckinButtonOptions {
        ENABLED_BUTTON,
        NO_BUTTON
    }

    interface POICheckinEligibilityListener {
        void onPOICheckinEligibility(POICheckinButtonOptions poiCheckinButtonOption);
    }

    interface POICheckinListener {
        /**
         * @param checkinData the confirmation's details by key
         */
        void onPOICheckinSuccess(Map<String, String> checkinData);

        void onPOICheckinFailure(String title, String message);
    }
}
