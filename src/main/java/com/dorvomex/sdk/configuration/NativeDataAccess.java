/*
 * Java methods exposed to the SDK's JavaScript under dorvomex.maps.NativeDataAccess. Each one
 * answers as a JSON string built with Gson, so the script can parse every result the same way.
 * Paths come from the script. Reads (list, exists, exists-for-many) accept any path. saveMethod
 * writes only inside the FileManager cache directory, checked against canonical paths.
 * Construction needs DorvoMex.shared to be set.
 */
package com.dorvomex.sdk.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.utility.FileManager;

import java.io.File;
import java.io.IOException;

/**
 * Gives the JavaScript environment access to local files, exposed as dorvomex.maps.NativeDataAccess
 */
public class NativeDataAccess {

  private final transient JavaScriptProxyObject javaScriptProxyObject;
  private final transient FileManager fileManager;

  public NativeDataAccess(final JavaScriptEnvironment javaScriptEnvironment) {
    this.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, this, "dorvomex.maps.NativeDataAccess");
    // Fails with a NullPointerException if DorvoMex has not been initialized yet.
    Context context = DorvoMex.shared.applicationContext;
    this.fileManager = new FileManager(context);
  }

  /**
   * Call-thru to {@link FileManager#dorvomexCacheDirectory} to fetch the device-local location of the DorvoMex cache directory
   */
  public String getLocalRootMethod() {
    final String path = this.fileManager.dorvomexCacheDirectory().getAbsolutePath();
    final String result = new Gson().toJson(path);
    return result;
  }

  public String listMethod(final String path) {
    File file = new File(path);
    // File.list() gives null for a path that is not a directory, which Gson serializes as null
    // rather than [].
    final String result = new Gson().toJson(file.list());
    Logger.debug("NativeDataAccess listMethod [" + result + "] from path [" + path + "]");
    return result;
  }

  public String hasMethod(final String path) {
    File file = new File(path);
    final String result = new Gson().toJson(file.exists());
    return result;
  }

  @SuppressWarnings("UnnecessaryLocalVariable")
  public String hasAllMethod(final String pathsJsonString) {
    // The result array matches the input order, so ["a","b"] with only a existing yields
    // [true,false].
    final String[] paths = new Gson().fromJson(pathsJsonString, String[].class);
    final boolean[] result = new boolean[paths.length];
    for ( int index = 0 ; index < paths.length ; index++ ) {
      final File file = new File(paths[index]);
      final boolean resultItem = file.exists();
      result[index] = resultItem;
    }
    final String resultJsonString = new Gson().toJson(result);
    return resultJsonString;
  }

  public void saveMethod(final String uuid, final String path, final String value) {
    final File file = new File(path);
    if ( !isInsideCacheDirectory(file) ) {
      Logger.warning("NativeDataAccess saveMethod refused path [" + path + "] outside of the cache directory");
      return;
    }
    file.getParentFile().mkdirs();
    // value is inserted verbatim into the script and must already be a valid JavaScript
    // expression; uuid is wrapped in double quotes.
    final String js = "dorvomex.elvis2.loaded(\"" + uuid + "\"," + value + ");";
    this.fileManager.writeStringToFileDirect(file.getAbsolutePath(), js);
  }

  public String getUuid() {
    return this.javaScriptProxyObject.uuid;
  }

  private boolean isInsideCacheDirectory(final File file) {
    try {
      final String base = this.fileManager.dorvomexCacheDirectory().getCanonicalPath();
      final String target = file.getCanonicalPath();
      // The separator stops a sibling like cache2 from matching base cache; the cache directory
      // itself is rejected, and canonical paths resolve .. and symbolic links before the
      // comparison.
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch ( IOException exception ) {
      // If either path cannot be resolved, the write is refused.
      return false;
    }
  }

}
