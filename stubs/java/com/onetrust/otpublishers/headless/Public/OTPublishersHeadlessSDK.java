// Stand-in for the OneTrust headless SDK's OTPublishersHeadlessSDK (not served by any registry
// here): a consent service with no stored consent, as on a fresh install. No remote consent
// configuration is ever downloaded: initOTSDKData reports a failure to its callback,
// getOTSDKData has no data, and the consent UI calls show nothing.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OTPublishersHeadlessSDK {

    private final Context context;
    private final List<OTEventListener> eventListeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context;
    }

    /**
     * The stand-in has no consent service to download from, so the callback always gets a
     * failure and no SDK data is kept.
     */
    public void initOTSDKData(String domainUrl, String domainId, String languageCode,
                              OTSdkParams otSdkParams, OTCallback otCallback) {
        if (otCallback != null) {
            otCallback.onFailure(new OTResponse("OneTrust", 1,
                    "No consent configuration available for domain " + domainId + " at " + domainUrl, null));
        }
    }

    /** The downloaded SDK data: none, since no download ever succeeds. */
    public JSONObject getOTSDKData() {
        return null;
    }

    public void addEventListener(OTEventListener otEventListener) {
        eventListeners.add(otEventListener);
    }

    /** Without SDK data there is no banner to show, so nothing is shown. */
    public void setupUI(AppCompatActivity activity, int uiType) {
    }

    /** Without SDK data there is no preference centre to show, so nothing is shown. */
    public void showPreferenceCenterUI(AppCompatActivity activity) {
    }
}
