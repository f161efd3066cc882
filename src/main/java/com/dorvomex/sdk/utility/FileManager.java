package com.dorvomex.sdk.utility;

import android.content.Context;

import com.dorvomex.sdk.configuration.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * The SDK's files on the device: a "dorvomex" directory in the app's cache directory, where the
 * JavaScript side keeps downloaded venue data.
 */
public class FileManager {

    private static final String TAG = "FileManager";
    private static final String DORVOMEX_CACHE_DIRECTORY_NAME = "dorvomex";

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Created when missing.
     */
    public File dorvomexCacheDirectory() {
        File directory = new File(context.getCacheDir(), DORVOMEX_CACHE_DIRECTORY_NAME);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            Logger.warning(TAG, "Could not create directory [" + directory + "]");
        }
        return directory;
    }

    /**
     * Writes the text as UTF-8, replacing any file at the path. A failure is logged, not thrown.
     */
    public void writeStringToFileDirect(String path, String text) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(path), "UTF-8");
            writer.write(text);
        } catch (IOException exception) {
            Logger.error(TAG, "Could not write file [" + path + "] because [" + exception + "]");
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException exception) {
                    Logger.error(TAG, "Could not close file [" + path + "] because [" + exception + "]");
                }
            }
        }
    }
}
