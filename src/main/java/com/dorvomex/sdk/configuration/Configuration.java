/*
 * Holds one mutable set of SDK settings, with a static shared instance built through the
 * no-argument constructor. Field initializers fix the asset locations and map the device's default
 * locale to a supported map language, once, when the instance is created. The constructor then
 * installs default time zone and clock providers, a 07:00 to 18:30 meeting start window, duration
 * choices and the reservation handlers. Meeting settings are checked as they are set, so the
 * defaults must be applied in an order that passes each check. Security preferences are not kept
 * in fields; they are serialized with Gson and written through DorvoMexSharedPreferences.
 */
package com.dorvomex.sdk.configuration;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dorvomex.sdk.R;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.model.POICheckin;
import com.dorvomex.sdk.maps.model.SecurityCategory;
import com.dorvomex.sdk.maps.model.SecurityType;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.meetingreservations.MeetingReservationHandler;
import com.dorvomex.sdk.meetingreservations.MeetingReservationScheduleLookupHandler;
import com.dorvomex.sdk.meetingreservations.SmartWorkplaceMeetingReservationHandler;
import com.dorvomex.sdk.meetingreservations.SmartWorkplaceMeetingReservationScheduleLookupHandler;
import com.dorvomex.sdk.utility.RuntimeTypeAdapterFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

public class Configuration {

    private static final String TAG = "Configuration";

    /**
     * Created when the class loads; the field is not final, so assigning another instance changes
     * what every later reader of shared gets.
     */
    public static Configuration shared = new Configuration();
    /**
     * Anonymous TypeToken subclass that keeps the ArrayList<SecurityType> argument at runtime, so
     * Gson treats the list elements as SecurityType; used in setPreferredSecurityCategories.
     */
    public static final Type SecurityTypesSelectedDataType = new TypeToken<ArrayList<SecurityType>>() {
    }.getType();

    /**
     * Points at an HTML page bundled in the app's assets folder; no method in this class changes
     * it.
     */
    private String sdkUrl = "file:///android_asset/dorvomex/js-sdk/android-sdk.html";

    private String assetsBase = "https://assets.dorvomex.com/accounts/";
    /**
     * Stays null until setAccountId or the one-argument constructor supplies it.
     */
    private String accountId = null;
    private String formatVersion = "v4";
    private String sdk = "android";
    /**
     * Boxed, and always false here: nothing in this class writes it after initialization.
     */
    private Boolean preparingAssets = false;
    private String[] positioningSupported = {"Beacons"};
    private boolean useMapWidgets = false;
    /**
     * Worked out once when the instance is built, so a later change of the device locale does not
     * reach an existing instance.
     */
    private String language = Configuration.getLanguageTag();
    /**
     * getExtra returns this live map; the 10 here is only the initial capacity, not a size limit.
     */
    private HashMap<String, Object> extra = new HashMap<String, Object>(10);

    private String grabCustomerId = null;
    private Object grabStyles = null;

    private POICheckin checkin;

    private boolean hideAlerts = false;
    private boolean securityLaneBasedRouting = false;

    /**
     * Defaults: hide beyond radius 50, and resize from radius 50 at scale 1 down to radius 10 at
     * scale 0.5; the setters store any values without checking their order.
     */
    private long pointPOIsLevelOfDetail_hideForRadiusGreaterThan = 50;
    private long pointPOIsLevelOfDetail_resize_fromRadius = 50;
    private double pointPOIsLevelOfDetail_resize_fromScale = 1;
    private long pointPOIsLevelOfDetail_resize_toRadius = 10;
    private double pointPOIsLevelOfDetail_resize_toScale = 0.5;

    public long getPointPOIsLevelOfDetail_hideForRadiusGreaterThan() {
        return pointPOIsLevelOfDetail_hideForRadiusGreaterThan;
    }

    private static String getLanguageTag() {
        return forceFitDefaultLocaleToSupportedLocale();
    }

    /**
     * Locus Maps supports ar, de, en, en-GB, es, es-419, fr, fr-CA, it, ja, ko, nl, pt-BR, ru, tr, zh-Hans, and zh-Hant.
     * These are Web BCP 47 language tags. The main level can be extracted from the language
     * code, the sub-tags are chosen from the country or script of the default locale.
     */
    private static String forceFitDefaultLocaleToSupportedLocale() {
        Locale locale = Locale.getDefault();
        // Built only for the log line below; when the locale has no script it ends in a bare
        // hyphen, for example "en-".
        String tag = locale.getLanguage() + "-" + Locale.getDefault().getScript();
        String mapsLanguageTag = "";
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String script = locale.getScript();
        // Examples: en_US gives en, en_GB gives en-GB, es_MX gives es-419, fr_FR gives fr, pt_PT
        // gives pt-BR, and an unlisted language such as sv falls through to en.
        switch (language) {
            case "ar": // Arabic
            case "de": // German
            case "it": // Italian
            case "tr": // Turkish
            case "ja": // Japanese
            case "ko": // Korean
            case "nl": // Dutch
                // Country and script are ignored for these languages, so de_AT still gives de.
                mapsLanguageTag = language;
                break;
            case "ru": // Russian
                mapsLanguageTag = "ru";
                break;
            case "es":
                // Only Spain keeps plain es; every other country, including an empty one, becomes
                // es-419.
                switch (country) {
                    case "ES": // Castilian
                        mapsLanguageTag = "es";
                        break;
                    default:
                        mapsLanguageTag = "es-419"; // Latino American Spanish
                }
                break;
            case "en":
                // Only GB adds a region, yielding en-GB; en_US, en_AU or a bare en all give en.
                switch (country) {
                    case "GB": // British
                        mapsLanguageTag = language + "-" + country;
                        break;
                    default:
                        mapsLanguageTag = "en";
                }
                break;
            case "fr":
                // Only CA yields fr-CA; French for any other country, or for none, gives fr.
                switch (country) {
                    case "CA": // Canadian French
                        mapsLanguageTag = language + "-" + country;
                        break;
                    default:
                        mapsLanguageTag = "fr";
                }
                break;
            case "pt":  // No Portugal or other Portuguese variants supported, fall back to Brazilian
                mapsLanguageTag = "pt-BR";
                break;
            case "zh": //Chinese
                // An explicit Hant script keeps traditional. A zh locale with no script becomes
                // zh-Hant for TW or HK, otherwise zh-Hans.
                switch (script) {
                    case "Hant":
                        mapsLanguageTag = language + "-" + script;
                        break;
                    case "Hans":
                        mapsLanguageTag = "zh-Hans";
                        break;
                    default:
                        mapsLanguageTag = ("TW".equals(country) || "HK".equals(country)) ? "zh-Hant" : "zh-Hans";
                }
                break;
            default:
                mapsLanguageTag = "en";
        }
        // Logs both the device tag and the result at debug level, which shows which mapping was
        // applied.
        Logger.debug(TAG, "Converted Android default locale tag: [" + tag + "] to the LocusMaps supported language: [" + mapsLanguageTag + "]");
        return mapsLanguageTag;
    }

    public void setPointPOIsLevelOfDetail_hideForRadiusGreaterThan(long pointPOIsLevelOfDetail_hideForRadiusGreaterThan) {
        this.pointPOIsLevelOfDetail_hideForRadiusGreaterThan = pointPOIsLevelOfDetail_hideForRadiusGreaterThan;
    }

    public long getPointPOIsLevelOfDetail_resize_fromRadius() {
        return pointPOIsLevelOfDetail_resize_fromRadius;
    }


    public void setPointPOIsLevelOfDetail_resize_fromRadius(long pointPOIsLevelOfDetail_resize_fromRadius) {
        this.pointPOIsLevelOfDetail_resize_fromRadius = pointPOIsLevelOfDetail_resize_fromRadius;
    }

    public double getPointPOIsLevelOfDetail_resize_fromScale() {
        return pointPOIsLevelOfDetail_resize_fromScale;
    }

    public void setPointPOIsLevelOfDetail_resize_fromScale(double pointPOIsLevelOfDetail_resize_fromScale) {
        this.pointPOIsLevelOfDetail_resize_fromScale = pointPOIsLevelOfDetail_resize_fromScale;
    }


    public long getPointPOIsLevelOfDetail_resize_toRadius() {
        return pointPOIsLevelOfDetail_resize_toRadius;
    }

    public void setPointPOIsLevelOfDetail_resize_toRadius(long pointPOIsLevelOfDetail_resize_toRadius) {
        this.pointPOIsLevelOfDetail_resize_toRadius = pointPOIsLevelOfDetail_resize_toRadius;
    }

    public double getPointPOIsLevelOfDetail_resize_toScale() {
        return pointPOIsLevelOfDetail_resize_toScale;
    }

    public void setPointPOIsLevelOfDetail_resize_toScale(double pointPOIsLevelOfDetail_resize_toScale) {
        this.pointPOIsLevelOfDetail_resize_toScale = pointPOIsLevelOfDetail_resize_toScale;
    }

    public void setHours24format(boolean hours24format) {
        this.hours24format = hours24format;
    }

    /**
     * Defaults to false; in this class only its setter touches it.
     */
    private boolean hours24format;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAssetsBase() {
        return assetsBase;
    }

    public void setAssetsBase(String assetsBase) {
        this.assetsBase = assetsBase;
    }

    public String getFormatVersion() {
        return formatVersion;
    }

    public String getSdkUrl() {
        return sdkUrl;
    }

    public String getLanguage() {
        return language;
    }

    public Boolean isPreparingAssets() {
        return preparingAssets;
    }

    /**
     * Returns the stored array itself, so writing into it changes this configuration.
     */
    public String[] getPositioningSupported() {
        return positioningSupported;
    }

    /**
     * Returns the same map on every call, so entries that callers put there stay in this instance.
     */
    public HashMap<String, Object> getExtra() {
        return extra;
    }

    /**
     * Order matters here: the providers come first, then the start window and durations, and the
     * handlers last; the custom duration maximum has to be set before the minimum, as noted below.
     */
    public Configuration() {

        // Calls TimeZone.getDefault() on each request rather than once, so it follows changes to
        // the device time zone.
        setTimeZoneDeviceProvider(new DorvoMexTimeZoneDeviceProvider() {
            @Override
            public TimeZone getTimeZoneDevice() {
                return TimeZone.getDefault();
            }
        });
        setTimeZoneVenueProvider(new DorvoMexTimeZoneVenueProvider() {
            @Override
            public TimeZone getTimeZoneVenue(Venue venue) {
                // Writing "aasc".equals(...) lets a null venue id fall through to GMT, but venue
                // itself must not be null.
                if ("aasc".equals(venue.getId())) {
                    return Util.getTimeZone("America/Chicago");
                }
                // All other venues default to GMT
                return Util.getTimeZone("GMT");
            }
        });
        setDateAndTimeProvider(new DorvoMexDateAndTimeProvider() {
            @Override
            public Calendar getCurrentDateAndTime() {
                // Returns a new Calendar for the current moment on every call.
                return Calendar.getInstance();
            }
        });

        // Today at 07:00:00.000 in the device zone; the date part is simply the day the instance
        // was created.
        Calendar startTimeEarliest = Calendar.getInstance();
        startTimeEarliest.set(Calendar.HOUR_OF_DAY, 7);
        startTimeEarliest.set(Calendar.MINUTE, 0);
        startTimeEarliest.set(Calendar.SECOND, 0);
        startTimeEarliest.set(Calendar.MILLISECOND, 0);

        setStartTimeEarliest(startTimeEarliest);

        Calendar startTimeLatest = Calendar.getInstance();
        // The latest start is 18:30, with seconds and milliseconds zeroed the same way.
        startTimeLatest.set(Calendar.HOUR_OF_DAY, 18);
        startTimeLatest.set(Calendar.MINUTE, 30);
        startTimeLatest.set(Calendar.SECOND, 0);
        startTimeLatest.set(Calendar.MILLISECOND, 0);

        setStartTimeLatest(startTimeLatest);

        setStartTimeInterval(30); // minutes

        // The TreeMap keeps the minute keys in ascending order; exactly one value may be true,
        // here 30, or the setter throws.
        SortedMap<Integer, Boolean> defaultMeetingDurations = new TreeMap<>();
        defaultMeetingDurations.put(30, true);
        defaultMeetingDurations.put(45, false);
        defaultMeetingDurations.put(60, false);

        setDefaultMeetingDurations(defaultMeetingDurations);

        // Max must be set before min: each setter checks min <= max against the other field's
        // current value, and max starts at 0, so setting min to 15 first would throw because 15 >
        // 0.
        setCustomMeetingDurationMax(4*60); // minutes
        setCustomMeetingDurationMin(15); // minutes
        setCustomMeetingDurationInterval(15); // minutes

        setDateRange(7);

        setShowSatSun(false);

        // Runs last, and also sets the API timeout value 10000 before it installs the two handler
        // instances.
        initMeetingReservationHandlers();

    }

    public Configuration(String accountId) {
        // this() applies every default first; the account id then replaces the null default.
        this();
        this.accountId = accountId;
    }

    private String keyId;
    private String key;

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getGrabCustomerId() {
        return grabCustomerId;
    }

    public void setGrabCustomerId(String grabCustomerId) {
        this.grabCustomerId = grabCustomerId;
    }

    public Object getGrabStyles() {
        return grabStyles;
    }

    public void setGrabStyles(Object grabStyles) {
        this.grabStyles = grabStyles;
    }

    public POICheckin getPOICheckin() {
        return checkin;
    }

    public void setPOICheckin(POICheckin checkin) {
        this.checkin = checkin;
    }

    public void setHideAlerts(boolean hideAlerts) {
        this.hideAlerts = hideAlerts;
    }

    public boolean getHideAlerts() {
        return hideAlerts;
    }

    /**
     * Like the other providers, it is stored as given, with no null check.
     */
    private DorvoMexDateAndTimeProvider dateAndTimeProvider;

    public void setDateAndTimeProvider(DorvoMexDateAndTimeProvider dateAndTimeProvider) {
        this.dateAndTimeProvider = dateAndTimeProvider;
    }

    public DorvoMexDateAndTimeProvider getDateAndTimeProvider() {
        return dateAndTimeProvider;
    }

    private DorvoMexTimeZoneDeviceProvider timeZoneDeviceProvider;

    public void setTimeZoneDeviceProvider(DorvoMexTimeZoneDeviceProvider timeZoneDeviceProvider) {
        this.timeZoneDeviceProvider = timeZoneDeviceProvider;
    }

    public DorvoMexTimeZoneDeviceProvider getTimeZoneDeviceProvider() {
        return timeZoneDeviceProvider;
    }

    /**
     * getStartTimeEarliestInVenueTimeZone and getStartTimeLatestInVenueTimeZone call this
     * provider, so a null provider makes them throw NullPointerException.
     */
    private DorvoMexTimeZoneVenueProvider timeZoneVenueProvider;

    public void setTimeZoneVenueProvider(DorvoMexTimeZoneVenueProvider timeZoneVenueProvider) {
        this.timeZoneVenueProvider = timeZoneVenueProvider;
    }

    public DorvoMexTimeZoneVenueProvider getTimeZoneVenueProvider() {
        return timeZoneVenueProvider;
    }

    /**
     * Installs the SmartWorkplace implementations for both the reservation and the schedule lookup
     * roles; either one can be replaced later through its setter.
     */
    private void initMeetingReservationHandlers() {

        setSmartWorkplaceAPITimeout(10000);

        setMeetingReservationHandler(new SmartWorkplaceMeetingReservationHandler());
        setMeetingReservationScheduleLookupHandler(new SmartWorkplaceMeetingReservationScheduleLookupHandler());

    }

    private int smartWorkplaceAPITimeout;

    public int getSmartWorkplaceAPITimeout() {
        return smartWorkplaceAPITimeout;
    }

    public void setSmartWorkplaceAPITimeout(int smartWorkplaceAPITimeout) {
        this.smartWorkplaceAPITimeout = smartWorkplaceAPITimeout;
    }

    private String smartWorkplaceAPIKey;

    public String getSmartWorkplaceAPIKey() {
        return smartWorkplaceAPIKey;
    }

    public void setSmartWorkplaceAPIKey(String smartWorkplaceAPIKey) {
        this.smartWorkplaceAPIKey = smartWorkplaceAPIKey;
    }

    private String smartWorkplaceAuthToken;

    public String getSmartWorkplaceAuthToken() {
        return smartWorkplaceAuthToken;
    }

    public void setSmartWorkplaceAuthToken(String smartWorkplaceAuthToken) {
        this.smartWorkplaceAuthToken = smartWorkplaceAuthToken;
    }

    private MeetingReservationHandler meetingReservationHandler;

    public MeetingReservationHandler getMeetingReservationHandler() {
        return meetingReservationHandler;
    }

    public void setMeetingReservationHandler(MeetingReservationHandler meetingReservationHandler) {
        this.meetingReservationHandler = meetingReservationHandler;
    }

    private MeetingReservationScheduleLookupHandler meetingReservationScheduleLookupHandler;

    public MeetingReservationScheduleLookupHandler getMeetingReservationScheduleLookupHandler() {
        return meetingReservationScheduleLookupHandler;
    }

    public void setMeetingReservationScheduleLookupHandler(MeetingReservationScheduleLookupHandler meetingReservationScheduleLookupHandler) {
        this.meetingReservationScheduleLookupHandler = meetingReservationScheduleLookupHandler;
    }

    private Calendar startTimeEarliest;

    /**
     * Starts from a fresh Calendar for now and passes it, the stored earliest start and the
     * venue's zone to Util.copyTimeOfDayCalendarIntoCalendarWithTimeZone; it returns that fresh
     * Calendar, never the stored field.
     */
    public Calendar getStartTimeEarliestInVenueTimeZone(Venue venue) {
        Calendar startTimeEarliest = Calendar.getInstance(); // today
        Util.copyTimeOfDayCalendarIntoCalendarWithTimeZone(startTimeEarliest, this.startTimeEarliest, this.timeZoneVenueProvider.getTimeZoneVenue(venue));
        return startTimeEarliest;
    }

    private Calendar startTimeLatest;

    /**
     * Same steps as the earliest-start getter, but using the stored latest start.
     */
    public Calendar getStartTimeLatestInVenueTimeZone(Venue venue) {
        Calendar startTimeLatest = Calendar.getInstance(); // today
        Util.copyTimeOfDayCalendarIntoCalendarWithTimeZone(startTimeLatest, this.startTimeLatest, this.timeZoneVenueProvider.getTimeZoneVenue(venue));
        return startTimeLatest;
    }

    /**
     * Keeps the Calendar reference it is given, so later changes the caller makes to that object
     * show up here.
     */
    public void setStartTimeEarliest(Calendar startTimeEarliest) {
        this.startTimeEarliest = startTimeEarliest;
    }

    public void setStartTimeLatest(Calendar startTimeLatest) {
        this.startTimeLatest = startTimeLatest;
    }

    private int startTimeInterval; // in minutes

    public int getStartTimeInterval() {
        return startTimeInterval;
    }

    public void setStartTimeInterval(int startTimeInterval) {
        this.startTimeInterval = startTimeInterval;
    }

    private SortedMap<Integer, Boolean> defaultMeetingDurations;

    // Get minutes value of item that Configuration declares (within defaultMeetingDurations) isDefault is true
    public int getDefaultMeetingDuration() throws IllegalArgumentException {
        // Walks the entries in ascending minute order and returns the first key marked true, which
        // is 30 with the defaults; reaching the end means no entry is true, and that throws.
        for (Map.Entry<Integer, Boolean> entry : defaultMeetingDurations.entrySet()) {
            if (entry.getValue()) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("Expected defaultMeetingDurations to declare one default as isDefault true");
    }

    public SortedMap<Integer, Boolean> getDefaultMeetingDurations() {
        return defaultMeetingDurations;
    }

    public void setDefaultMeetingDurations(SortedMap<Integer, Boolean> defaultMeetingDurations) throws IllegalArgumentException {
        int count = 0;
        // Each value is unboxed, so a null value throws NullPointerException here.
        for(boolean isDefault : defaultMeetingDurations.values()) {
            if(isDefault) {
                count++;
            }
        }
        // Examples: {30:true, 45:false} passes; {30:true, 45:true} gives a count of 2 and an empty
        // map gives 0, and both throw, leaving the previous map in place.
        if(1!=count) {
            throw new IllegalArgumentException(
                "Expected defaultMeetingDurations to contain one and only one entry with isDefault true but got [" + count + "]"
            );
        }
        // The caller's map is kept by reference, not copied, and getDefaultMeetingDurations
        // returns that same map.
        this.defaultMeetingDurations = defaultMeetingDurations;
    }

    private int dateRange;

    public int getDateRange() {
        return dateRange;
    }

    public void setDateRange(int dateRange) {
        this.dateRange = dateRange;
    }

    private boolean showSatSun;

    public boolean getShowSatSun() {
        return showSatSun;
    }

    public void setShowSatSun(boolean showSatSun) {
        this.showSatSun = showSatSun;
    }

    private int customMeetingDurationMin; // in minutes

    public int getCustomMeetingDurationMin() {
        return customMeetingDurationMin;
    }

    public void setCustomMeetingDurationMin(int customMeetingDurationMin) throws IllegalArgumentException {
        // The new value is stored before it is validated, so when the check throws, the rejected
        // value stays set.
        this.customMeetingDurationMin = customMeetingDurationMin;
        validateCustomMeetingDurations();
    }

    private void validateCustomMeetingDurations() throws IllegalArgumentException {
        // Only requires min <= max, and equal values pass: min 15 with max 240 passes, while min
        // 300 against max 240 throws; the interval is not part of this check.
        if(customMeetingDurationMin>customMeetingDurationMax) {
            throw new IllegalArgumentException("Configuration setting customMeetingDurationMin > customMeetingDurationMax");
        }
    }

    private int customMeetingDurationMax; // in minutes

    public int getCustomMeetingDurationMax() {
        return customMeetingDurationMax;
    }

    public void setCustomMeetingDurationMax(int customMeetingDurationMax) throws IllegalArgumentException {
        // Uses the same store-then-check order as setCustomMeetingDurationMin.
        this.customMeetingDurationMax = customMeetingDurationMax;
        validateCustomMeetingDurations();
    }

    private int customMeetingDurationInterval; // in minutes

    public int getCustomMeetingDurationInterval() {
        return customMeetingDurationInterval;
    }

    /**
     * Stored without any check against min or max.
     */
    public void setCustomMeetingDurationInterval(int customMeetingDurationInterval) {
        this.customMeetingDurationInterval = customMeetingDurationInterval;
    }

    /**
     * Save the preferred security types of each of the given security categories. For example:
     * val securityTypes = listOf(SecurityType(id = "type_100"), SecurityType(id = "type_101"))
     * // In list of SecurityType instances the id is a required field, type is an optional field
     * val securityCategories = listOf(SecurityCategory(id = "security_category_19", types = securityTypes))
     * Configuration.shared.setPreferredSecurityCategories(applicationContext, securityCategories)
     * @exception IllegalArgumentException is thrown if SecurityCategory instances are incorrectly filled in or an error occurs.
     */
    public void setPreferredSecurityCategories(Context context, List<SecurityCategory> preferredSecurityCategories)
        throws IllegalArgumentException
    {
        // Any exception in the loop, including one from a null list, is rethrown as
        // IllegalArgumentException carrying its text; categories saved before the failure stay
        // saved.
        try {
            // A single preferences wrapper serves every category in this call.
            DorvoMexSharedPreferences sharedPreferences = new DorvoMexSharedPreferences(context);
            for (SecurityCategory securityCategory : preferredSecurityCategories) {
                // A new Gson is built for each category, and the types list is written using the
                // ArrayList<SecurityType> type token.
                String json = getPreferredSecurityTypesGson().toJson(securityCategory.getTypes(), Configuration.SecurityTypesSelectedDataType);

                // Saved under the category id, one JSON entry per category.
                sharedPreferences.saveSecurityTypesSelected_json(securityCategory.getId(), json);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not set preferred security categories because [" + e + "]");
        }
    }

    /**
     * Public and static, and it builds a new Gson on every call; the runtime adapter factory has
     * SecurityType registered as a subtype of itself.
     */
    public static Gson getPreferredSecurityTypesGson() {
        RuntimeTypeAdapterFactory<SecurityType> typeFactory = RuntimeTypeAdapterFactory.of(SecurityType.class)
            .registerSubtype(SecurityType.class);
        return new GsonBuilder().registerTypeAdapterFactory(typeFactory).create();
    }

    /**
     * Set security lane bypass enablement.
     * @exception IllegalArgumentException is thrown if the preference could not be saved.
     */
    public void setSecurityLaneBypass(Context context, boolean securityLaneBypass)
        throws IllegalArgumentException
    {
        try {
            DorvoMexSharedPreferences sharedPreferences = new DorvoMexSharedPreferences(context);
            // Saved as a boolean under the key read from the string resource; any failure is
            // rethrown as IllegalArgumentException with the cause's text.
            sharedPreferences.saveBooleanSharedPreference(R.string.ll_shared_preferences_key_security_lane_bypass, securityLaneBypass);
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not set security lane bypass preference because [" + e + "]");
        }
    }
}
