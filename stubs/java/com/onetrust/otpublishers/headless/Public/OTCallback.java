// Stand-in for the OneTrust headless SDK's OTCallback (not served by any registry here):
// the outcome of OTPublishersHeadlessSDK.initOTSDKData.
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {

    void onSuccess(OTResponse otSuccessResponse);

    void onFailure(OTResponse otErrorResponse);
}
