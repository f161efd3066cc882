/*
 * Fetches the booked intervals of a meeting room with an HTTP GET through Volley and converts them
 * into MeetingDuration objects. getScheduleForResource checks for an auth token, builds the
 * resource schedule URL from the venue id, the POI's roomResourceName attribute and ISO 8601
 * bounds, and queues the request on its own lazily created static queue. On success the JSON is
 * walked down to the first data entry's scheduled array, each entry is parsed by
 * convertDataArrayToListOfMeetingDuration, and the list goes to the listener together with the
 * caller's own start and end. A missing token, an HTTP error and a parse error surface as failure
 * codes 001, 002 and 003.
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
import com.dorvomex.sdk.meetingreservations.model.MeetingDuration;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartWorkplaceMeetingReservationScheduleLookupHandler implements MeetingReservationScheduleLookupHandler {
    final private static String TAG = "SWScheduleAPI";

    /**
     * Same property and default as the reservation handler, so one setting made before class load
     * points both at the same host.
     */
    private static final String LL_BASE_URL = System.getProperty("venue.reservations.base.url", "https://rest.venue-maps.example");
    /**
     * Identical path to the reservation template; here it is read with GET rather than written
     * with PUT.
     */
    private static final String LL_URL_getScheduleForResource_TEMPLATE = LL_BASE_URL+"/v1/venue/{venue}/schedule-for-resource/{resource}/start/{start}/end/{end}/";

    /**
     * Separate from the reservation handler's queue; all instances of this class share this one,
     * created on first use.
     */
    private static RequestQueue requestQueue;

    public SmartWorkplaceMeetingReservationScheduleLookupHandler() {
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
     * Resolves error texts from SDK string resources, so DorvoMex.shared.applicationContext must
     * be set before any failure is reported.
     */
    private String getString(int resourceId) { return DorvoMex.shared.applicationContext.getString(resourceId); }

    /**
     * Synchronized so concurrent first calls cannot each create a queue.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DorvoMex.shared.applicationContext);
        }
        return requestQueue;
    }

    @Override
    public void getScheduleForResource(final Venue venue, final POI poi, final Calendar start, final Calendar end, final MeetingReservationScheduleLookupListener meetingReservationScheduleLookupListener) {
        Log.d(TAG, "Starting getScheduleForResource");
        // Only null counts as missing; error 001 is delivered synchronously and no request is
        // built.
        if (getAuthToken() == null) {
            Log.w(TAG, "Canceling getScheduleForResource because no auth token");
            meetingReservationScheduleLookupListener.onMeetingReservationScheduleLookupFailure(
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_001),  // error_code_001: getScheduleForResource Missing Auth Token
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                    getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_missing_token_error)
            );
            return;
        }
        final RequestQueue queue = getRequestQueue();
        // Passed only to the constructor and never filled, since a GET needs no payload.
        final JSONObject jsonBody = new JSONObject();
        // Built exactly as in the reservation handler, e.g. venue "hq" and resource "roomA" give
        // .../v1/venue/hq/schedule-for-resource/roomA/start/<ISO start>/end/<ISO end>/; values are
        // not URL encoded, and a null roomResourceName makes String.replace throw
        // NullPointerException before queuing.
        final String url = LL_URL_getScheduleForResource_TEMPLATE
                .replace("{venue}", venue.getId())
                .replace("{resource}", poi.getPOIAdditionalAttributeAsStringIfExists("roomResourceName"))
                .replace("{start}", Util.dateFormatISO8601(start))
                .replace("{end}"  , Util.dateFormatISO8601(end))
        ;
        Log.d(TAG, "getScheduleForResource request URL ["+url+"]");

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.GET, url, jsonBody,
                        new com.android.volley.Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response1) {
                                Log.d(TAG, "getScheduleForResource response: |"+response1+"|");
                                try {
                                    // Expects {"data":[{"scheduled":[...]}, ...]}; only the first
                                    // element of data is read, and a missing key or an empty data
                                    // array throws JSONException, reported below as error 003.
                                    List<MeetingDuration> meetingDurations = convertDataArrayToListOfMeetingDuration((JSONArray) ((JSONArray) response1.get("data")).getJSONObject(0).get("scheduled"));
                                    Log.d(TAG, "will relay onMeetingReservationScheduleLookupSuccess start: |"+Util.dateFormatISO8601(start)+"|");
                                    Log.d(TAG, "will relay onMeetingReservationScheduleLookupSuccess end: |"+Util.dateFormatISO8601(end)+"|");
                                    Log.d(TAG, "will relay onMeetingReservationScheduleLookupSuccess meetingDurations.size(): |"+meetingDurations.size()+"|");
                                    Log.d(TAG, "will relay onMeetingReservationScheduleLookupSuccess meetingDurations: |"+meetingDurations+"|");
                                    // The listener gets back the same start and end Calendar
                                    // objects that were passed in, not values taken from the
                                    // response.
                                    meetingReservationScheduleLookupListener.onMeetingReservationScheduleLookupSuccess(start, end, meetingDurations);
                                } catch (JSONException | ParseException e) {
                                    Log.w(TAG, "getScheduleForResource parsing error: ["+e+"]");
                                    meetingReservationScheduleLookupListener.onMeetingReservationScheduleLookupFailure(
                                            getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_003),  // error_code_003: getScheduleForResource Parsing Error
                                            getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                                            e.toString()
                                    );
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same message format as the reservation handler: error text, a
                                // space, and the HTTP status when a response came back, so a 401
                                // reply ends in " 401".
                                String errorString = "";
                                if (error != null) { errorString = error.toString()+" "; }
                                if (error != null && error.networkResponse != null) { errorString += error.networkResponse.statusCode; }
                                Log.w(TAG, "getScheduleForResource error response: ["+errorString+"]");
                                meetingReservationScheduleLookupListener.onMeetingReservationScheduleLookupFailure(
                                        getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_code_002),  // error_code_002: getScheduleForResource Failure HTTP Code
                                        getString(R.string.ll_poi_meeting_reservation_smart_workplace_api_error_title),
                                        errorString
                                );
                           }
                        }
                ) {
                    // Only headers are overridden, sending the API key and the raw token as read
                    // from Configuration at send time.
                    @Override
                    public Map<String,String> getHeaders() {
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("x-api-key", getAPIKey());
                        params.put("Authorization", getAuthToken());
                        return params;
                    }
                };
        Log.d(TAG, "Adding getScheduleForResource HTTP PUT to Queue, Request: "+jsonObjectRequest.toString());
        // getTimeout() is the initial timeout in milliseconds, with Volley's default retry count
        // and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(getTimeout(), DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(jsonObjectRequest);
    }

    /**
     * Keeps the array's order and returns an empty list for an empty array; one entry with a 09:00
     * start and a 10:00 end becomes one MeetingDuration spanning that hour. A missing key or
     * unparseable string in any entry throws and aborts the whole conversion.
     */
    private static List<MeetingDuration> convertDataArrayToListOfMeetingDuration(JSONArray scheduledJSONArray) throws JSONException, ParseException {
        // Each entry of the scheduled array holds ISO 8601 "start" and "end" strings
        List<MeetingDuration> meetingDurations = new ArrayList<>();
        for (int i=0; i<scheduledJSONArray.length(); i++) {
            JSONObject jsonObject = scheduledJSONArray.getJSONObject(i);
            String startString = jsonObject.getString("start");
            String endString = jsonObject.getString("end");
            Calendar startCal = Util.parseISO8601DateString(startString);
            Calendar endCal = Util.parseISO8601DateString(endString);
            meetingDurations.add(new MeetingDuration(startCal, endCal));
        }
        return meetingDurations;
    }

}
