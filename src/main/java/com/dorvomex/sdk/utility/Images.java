package com.dorvomex.sdk.utility;

import com.dorvomex.sdk.configuration.Configuration;

/**
 * Resolves the image names of venue data to URLs.
 */
public final class Images {

    private Images() {
        throw new AssertionError("no instances");
    }

    /**
     * An image given with a scheme (such as "https://...") is already a URL and is returned as it
     * is. Any other name is relative to the account's assets: assetsBase + accountId + "/" + name.
     * Null or empty gives null.
     */
    public static String getImageURL(String image) {
        if (StringUtilities.nullOrEmptyString(image)) {
            return null;
        }
        if (image.contains("://")) {
            return image;
        }
        Configuration configuration = Configuration.shared;
        String name = image.startsWith("/") ? image.substring(1) : image;
        return configuration.getAssetsBase() + configuration.getAccountId() + "/" + name;
    }
}
