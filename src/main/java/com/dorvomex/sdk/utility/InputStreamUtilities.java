package com.dorvomex.sdk.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers shared by the SDK.
 */
public final class InputStreamUtilities {

    private InputStreamUtilities() {
        throw new AssertionError("no instances");
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readAll(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
