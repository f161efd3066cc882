/*
 * Books a meeting room by sending an HTTP PUT through Volley to a venue resource schedule URL
 * built from the venue id, the POI's roomResourceName attribute and ISO 8601 start and end times.
 * scheduleResource first stops if there is no auth token, then builds the URL, attaches API key
 * and token headers and a JSON body of subject, location and attendees, and queues the request on
 * a lazily created static queue. Credentials and the timeout are read from Configuration.shared on
 * each use, and results reach the caller through the MeetingReservationListener callbacks rather
 * than a return value.
 */
package com.dorvomex.sdk.meetingreservations;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartWorkplaceMeetingReservationHandler implements MeetingReservationHandler {
    final private static String TAG = "SWReserveAPI";

    /**
     * Read once when the class loads; setting the venue.reservations.base.url system property
     * before first use redirects every request, otherwise the built-in default host is used.
     */
    private static final String LL_BASE_URL = System.getProperty("venue.reservations.base.url", "https://rest.venue-maps.example");
    /**
     * Placeholders in braces are filled by literal string replacement in scheduleResource; the
     * lookup handler builds the same path and differs only in using GET.
     */
    private static final String LL_URL_scheduleResource_TEMPLATE = LL_BASE_URL+"/v1/venue/{venue}/schedule-for-resource/{resource}/start/{start}/end/{end}/";

    public SmartWorkplaceMeetingReservationHandler() {
        super();
    }

    @Override
    public int getTimeout() { return Configuration.shared.getSmartWorkplaceAPITimeout(); }

    @Override
    public String getAuthToken() {
        return Configuration.shared.getSmartWorkplaceAuthToken();
    }

    @Override
    public String getAPIKey() { return Configuration.shared.getSmartWorkplaceAPIKey(); }

    /**
     * Resolves error codes, titles and messages from the SDK's string resources, so
     * DorvoMex.shared.applicationContext must be set before any failure is reported.
     */
    private String getString(int resourceId) { return DorvoMex.shared.applicationContext.getString(resourceId); }

    /**
     * Static, so every instance of this class posts to the same queue; it is created on first use.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so two threads calling at once cannot each create a queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(DorvoMex.shared.applicationContext);
        }
        return sharedQueue;
    }

    @Override
    public void scheduleResource(final Venue venue, final POI poi, final Calendar start, final Calendar end, final String subject, final List<String> attendees, final MeetingReservationHandler.MeetingReservationListener meetingReservationListener) {
        Log.d(TAG, "Starting scheduleResource");
        // Only a null token stops the call; an empty token still goes out in the Authorization
        // header. Error 004 with the missing-token message is reported synchronously, before any
        // network work.
        if (getAuthToken() == null) {
            Log.w(TAG, "Canceling scheduleResource because no auth token");
            meetingReservationListener.onMeetingReservationFailure(
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_004),  // error_code_004: scheduleResource Missing Auth Token
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_missing_token_error)
            );
            return;
        }
        // One Volley queue is shared by all calls.
        final RequestQueue queue = getRequestQueue();
        // Only satisfies the constructor; the body actually sent comes from the getBody override
        // below.
        final JSONObject jsonBody = new JSONObject();
        // Example: venue id "hq", resource "roomA" and a 09:00 to 10:00 range give
        // .../v1/venue/hq/schedule-for-resource/roomA/start/<ISO 09:00>/end/<ISO 10:00>/. Values
        // are inserted without URL encoding, and if getPOIAdditionalAttributeAsStringIfExists
        // returns null, String.replace throws NullPointerException before anything is queued.
        final String url = LL_URL_scheduleResource_TEMPLATE
                .replace("{venue}", venue.getId())
                .replace("{resource}", poi.getPOIAdditionalAttributeAsStringIfExists("roomResourceName"))
                .replace("{start}", Util.dateFormatISO8601(start))
                .replace("{end}"  , Util.dateFormatISO8601(end))
        ;
        Log.d(TAG, "scheduleResource request URL ["+url+"]");

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.PUT, url, jsonBody,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response1) {
                                Log.d(TAG, "scheduleResource response: |"+response1+"|");
                                // Success is reported once Volley has a parsed JSON object; its
                                // content is only logged, so an empty or unparseable response body
                                // arrives at the error listener instead.
                                meetingReservationListener.onMeetingReservationSuccess();
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Builds the message as the error's text, a space, then the HTTP
                                // status when a response arrived; a 409 reply gives the error text
                                // followed by " 409", while a timeout has no networkResponse and
                                // ends with just the space.
                                String errorString = "";
                                if (error != null) { errorString = error.toString()+" "; }
                                if (error != null && error.networkResponse != null) { errorString += error.networkResponse.statusCode; }
                                Log.w(TAG, "scheduleResource error response: ["+errorString+"]");
                                meetingReservationListener.onMeetingReservationFailure(
                                        getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_006),  // error_code_006: scheduleResource Failure HTTP Code
                                        getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                                        errorString
                                );
                           }
                        }
                ) {
                    // Headers are rebuilt from Configuration each time Volley asks for them, so
                    // the values current at send time are used; the token goes out exactly as
                    // stored, with no scheme prefix added.
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("x-api-key", getAPIKey());
                        params.put("Authorization", getAuthToken());
                        return params;
                    }
                    @Override
                    public byte[] getBody() {
                        // Replaces the empty constructor body; location reads as the POI name
                        // followed by its building or gate text in parentheses, and attendees
                        // become a JSON array under "attendees". getBytes uses the platform
                        // charset, which is UTF-8 on Android.
                        JSONObject jsonBody = new JSONObject();
                        try {
                            String location = poi.getName() + " (" + poi.locationWithOptionalBuildingAndOrGate(DorvoMex.shared.applicationContext) + ")";
                            jsonBody.put("subject", subject);
                            jsonBody.put("location", location);
                            Util.putListAsJSONArray(jsonBody, "attendees", attendees);
                            Log.d(TAG, "scheduleResource body: " + jsonBody);
                            return jsonBody.toString().getBytes();
                        } catch (JSONException e) {
                            Log.w(TAG, "scheduleResource error: ["+e.toString()+"]");
                            // A JSONException reports error 006, the same code as an HTTP failure,
                            // then returns "{}" so Volley still has a body to send.
                            meetingReservationListener.onMeetingReservationFailure(
                                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_006),  // error_code_006: scheduleResource JSON Exception
                                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                                    e.toString()
                            );
                            return "{}".getBytes();
                        }
                    }
                };
        Log.d(TAG, "Adding onScheduleResourceClicked HTTP PUT to Queue, Request: "+jsonObjectRequest.toString());
        // getTimeout() is the initial timeout in milliseconds for Volley's DefaultRetryPolicy,
        // combined with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }
}
