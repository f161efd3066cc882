/*
 * Brings the SDK up in a fixed order: logger, then configuration, then the JavaScript environment
 * pool, and finally the ready callbacks. Any of the initialize methods runs the private
 * constructor, which publishes the new instance in the static shared field.
 * initializeConfiguration builds Configuration.shared from the app's config.json asset, or from
 * defaults when the asset is missing or unreadable. Listeners registered before any instance
 * exists wait in a static list and are handed to the first instance the constructor builds.
 * Listeners registered after that are invoked at once on the caller's thread.
 */
package com.dorvomex.sdk.configuration;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.utility.InputStreamUtilities;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK: sets up logging, the configuration and the JavaScript environment pool,
 * and notifies registered listeners once initialization is complete.
 */
@SuppressWarnings("WeakerAccess")
public class DorvoMex {
    /**
     * Numerically the same as Logger's level constants, so a value from either class can be passed
     * to setLogLevel.
     */
    public static final long LogLevelUnknown = -1;
    public static final long LogLevelError = 1;
    public static final long LogLevelWarn = 2;
    public static final long LogLevelInfo = 3;
    public static final long LogLevelDebug = 4;
    public static final long LogLevelTrace = 5;

    /**
     * Null until the constructor has finished configuration and pool setup; NativeDataAccess reads
     * applicationContext through it.
     */
    public static DorvoMex shared;

    /**
     * Kept statically so a level set before initialization is applied when the constructor creates
     * the Logger.
     */
    private static long logLevel = LogLevelWarn;
    /**
     * Updates the live Logger only if one exists; otherwise the stored value is applied later by
     * the constructor.
     */
    public static void setLogLevel(long level) {
        logLevel = level;
        if ( Logger.shared != null) {
            Logger.shared.setLogLevel(logLevel);
        }
    }

    public static long getLogLevel() {
        return logLevel;
    }

    /**
     * Set to true by the constructor before any listener runs, so internalRegisterOnReadyListener
     * invokes new listeners at once.
     */
    public boolean initialized = false;
    private final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<>();
    /**
     * Static because it must collect listeners while shared is still null; the constructor drains
     * it.
     */
    private static final ArrayList<OnReadyListener> pendingOnReadyListeners = new ArrayList<>();
    public final Context applicationContext;

    /**
     * The created object is reachable afterwards only through shared; the local variable is not
     * used.
     */
    public static void initialize(final Context applicationContext) {
        DorvoMex dorvoMex = new DorvoMex(applicationContext, null);
    }

    public static void initialize(final Context applicationContext, final String accountId) {
        DorvoMex dorvoMex = new DorvoMex(applicationContext, accountId);
    }

    /**
     * Because the constructor has already set initialized, the listener is called immediately,
     * after any pending listeners.
     */
    public static void initialize(final Context applicationContext, final String accountId, final OnReadyListener onReadyListener) {
        DorvoMex dorvoMex = new DorvoMex(applicationContext, accountId);
        shared.internalRegisterOnReadyListener(onReadyListener);
    }

    /**
     * Queued when no instance exists yet, so registration may happen before initialize.
     */
    public static void registerOnReadyListener(final OnReadyListener onReadyListener) {
        if ( shared == null ) {
            pendingOnReadyListeners.add(onReadyListener);
            return;
        }
        shared.internalRegisterOnReadyListener(onReadyListener);
    }

    public static void purgeSharedPreferences(Context context) {
        DorvoMexSharedPreferences dorvoMexSharedPreferences = new DorvoMexSharedPreferences(context);
        dorvoMexSharedPreferences.purgeDorvoMexSharedPreferences();
    }

    /**
     * Returns true only when both the BLUETOOTH and BLUETOOTH_ADMIN permissions are granted;
     * either denial gives false.
     */
    public boolean isBluetoothPermitted() {
        int permissionBluetoothResult = applicationContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH");
        int permissionBluetoothAdminResult = applicationContext.checkCallingOrSelfPermission("android.permission.BLUETOOTH_ADMIN");
        return permissionBluetoothResult == PackageManager.PERMISSION_GRANTED &&
                permissionBluetoothAdminResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Closes only the JavaScript environment pool; shared and initialized keep their values.
     */
    public static void close() {
        JavaScriptEnvironmentPool.close();
    }

    private DorvoMex(final Context applicationContext, final String accountId) {
        // The logger comes first so that the configuration messages below are filtered by the
        // stored level.
        Logger.initialize();
        Logger.shared.setLogLevel(logLevel);

        this.applicationContext = applicationContext;

        initializeConfiguration(accountId);

        JavaScriptEnvironmentPool.initialize(applicationContext);

        initialized = true;

        Logger.info("DorvoMex Android SDK initialized");

        // Published before the pending list is drained, so a registerOnReadyListener call made
        // from inside onReady goes straight to this instance.
        shared = this;

        onReadyListeners.addAll(pendingOnReadyListeners);
        pendingOnReadyListeners.clear();

        // Listeners run synchronously on the thread that called initialize; a listener that throws
        // stops the ones after it.
        for ( OnReadyListener onReadyListener : onReadyListeners ) {
            onReadyListener.onReady();
        }
    }

    private JSONObject loadJSONFromAsset(final String fileName) {
        String json = null;
        try {
            InputStream inputStream = shared.applicationContext.getAssets().open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
            return null;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);

        } catch ( JSONException ex) {
            ex.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Internal method to get listeners that wish to know that the DorvoMex shared object
     * is available for placing calls, etc
     *
     * @return list of on ready listeners
     */
    private List<OnReadyListener> getOnReadyListeners() {
        return onReadyListeners;
    }

    private void internalRegisterOnReadyListener(final OnReadyListener onReadyListener) {
        if ( initialized ) {
            onReadyListener.onReady();
        } else {
            onReadyListeners.add(onReadyListener);
        }
    }

    /**
     * Without config.json, the accountId argument (or the defaults) decides the result, and the
     * locale-based 24-hour setting is not applied.
     */
    private void initializeConfiguration(final String accountId) {
        String configJSONString = null;

        // Load the config.json file if included by the client app
        try {
            // A missing asset raises IOException, which takes the default path below and leaves
            // configJSONString null.
            InputStream inputStream = applicationContext.getAssets().open("config.json");
            configJSONString = InputStreamUtilities.readAll(inputStream);
        } catch (IOException exception) {
            Logger.debug(LogLevelDebug, "Configuration: unable to open config.json file; using default configuration");

            if ( accountId != null ) {
                Configuration.shared = new Configuration(accountId);
            } else {
                Configuration.shared = new Configuration();
            }
        }

        if ( configJSONString != null ) {
            Logger.debug(LogLevelDebug, "Configuration: will read parameters from config.json file");

            // Parse the configuration JSON
            boolean hours24format = false;
            try {

                // Save assetsBase and accountId as we need to override these.
                String assetsBase = null;
                String accountIdFromConfigFile = null;
                // A Configuration created by an earlier initialization supplies assetsBase and
                // accountId, which then win over the file's values.
                if ( Configuration.shared != null ) {
                    assetsBase = Configuration.shared.getAssetsBase();
                    accountIdFromConfigFile = Configuration.shared.getAccountId();
                }
                // An explicit accountId argument outranks both the previous Configuration and
                // config.json.
                if ( accountId != null ) {
                    accountIdFromConfigFile = accountId;
                }

                // See if 24/12 hour format is specified in the config file.
                hours24format = new Gson().fromJson(configJSONString, HashMap.class).containsKey("hours24format");

                // Gson fills only the fields present in the JSON; the overrides below are applied
                // after parsing.
                Configuration.shared = new Gson().fromJson(configJSONString, Configuration.class);
                if ( assetsBase != null ) {
                    Logger.info(LogLevelDebug, "Configuration: overriding config.json parameter 'assetsBase' from "
                            + Configuration.shared.getAssetsBase()+ " to "+ assetsBase);
                    Configuration.shared.setAssetsBase(assetsBase);
                }
                if ( accountIdFromConfigFile != null ) {
                    Logger.info(LogLevelDebug, "Configuration: overriding config.json parameter 'accountId' from "
                            + Configuration.shared.getAccountId()+ " to "+ accountIdFromConfigFile);
                    Configuration.shared.setAccountId(accountIdFromConfigFile);
                }
            }
            catch ( Exception exception) {
                Logger.debug(LogLevelDebug, String.format("Configuration: unable to parse config.json for configuration; " +
                        "using defaults. Error: %s\nJSON: %s", exception.getLocalizedMessage(), configJSONString));
                // The same fallback as for a missing file: the accountId argument if given,
                // otherwise a default Configuration.
                if  ( accountId != null ) {
                    Configuration.shared = new Configuration(accountId);
                } else {
                    Configuration.shared = new Configuration();
                }
            }

            // If the 24/12 hour format hasn't already been specified, set it according to locale.
            if ( hours24format == false ) {
                // Runs only when config.json has no hours24format key; the key's presence alone,
                // whatever its value, leaves the parsed setting in place.
                Configuration.shared.setHours24format(DateFormat.is24HourFormat(applicationContext));
            }
        }

        Logger.info(LogLevelDebug, "Configuration: accountId set to " +  Configuration.shared.getAccountId());
    }


    /**
     * Notifies the listener once DorvoMex has been initialized.
     */
    public interface OnReadyListener {

        /**
         * DorvoMex has been initialized
         */
        void onReady();
    }
}
