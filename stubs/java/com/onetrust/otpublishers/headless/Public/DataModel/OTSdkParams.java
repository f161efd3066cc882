// Stand-in for the OneTrust headless SDK's OTSdkParams (not served by any registry here):
// the optional parameters of OTPublishersHeadlessSDK.initOTSDKData, made by SdkParamsBuilder.
package com.onetrust.otpublishers.headless.Public.DataModel;

/**
 * Nothing reads these values: the stub's initOTSDKData ignores them, whereas OneTrust's SDK
 * applies them, such as the country code.
 */
public class OTSdkParams {

    private final String otCountryCode;
    private final String apiVersion;
    private final String createProfile;

    private OTSdkParams(SdkParamsBuilder builder) {
        otCountryCode = builder.otCountryCode;
        apiVersion = builder.apiVersion;
        createProfile = builder.createProfile;
    }

    public static class SdkParamsBuilder {

        private String otCountryCode;
        private String apiVersion;
        private String createProfile;

        private SdkParamsBuilder() {
        }

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String otCountryCode) {
            this.otCountryCode = otCountryCode;
            return this;
        }

        public SdkParamsBuilder setAPIVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public SdkParamsBuilder shouldCreateProfile(String createProfile) {
            this.createProfile = createProfile;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
