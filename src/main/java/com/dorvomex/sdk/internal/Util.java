package com.dorvomex.sdk.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.maps.model.searchresult.HeaderSearchResult;
import com.dorvomex.sdk.maps.model.SearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private static final String TAG = "Util";
    private static final String UTC_CODE = "UTC";
    private Util() {
        throw new AssertionError("no instances");
    }

    /**
     * Set before the suffix call is made, so a call that throws is never retried in this process.
     */
    public static boolean webViewSetDataDirectorySuffixCalled = false; // Prevents 'Can't set data directory suffix: WebView already initialized' as per https://stackoverflow.com/questions/51843546/android-pie-9-0-webview-in-multi-process

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View start, int id) {
        return (T) start.findViewById(id);
    }

    public static <T> List<T> nullSafe(List<T> list) {
        return list == null ? Collections.<T> emptyList() : list;
    }

    /**
     * The asset name is never null, so the check always passes. A missing asset throws IOException
     * from open, and an undecodable file yields null.
     */
    public static Drawable loadPOIIcon(final Context context,
                                       final Resources resources,
                                       final String _iconFileOnly) throws IOException {
        if (imageAssetFileName(_iconFileOnly) != null) {
            final Bitmap icon = loadAssetImage(context, imageAssetFileName(_iconFileOnly));
            if (icon != null) {
                return new BitmapDrawable(resources, icon);
            }
        }
        return null;
    }

    private static String imageAssetFileName(final String iconFileName) {
        return "dorvomex/js-sdk/images/" + iconFileName;
    }

    private static Bitmap loadAssetImage(final Context context, final String imageFileName) throws IOException {
        final InputStream stream = context.getAssets().open(imageFileName);
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Only meaningful after a measure pass; margins count only when the layout params carry them.
     */
    public static int measuredHeight(View view) {
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            return margins.topMargin + view.getMeasuredHeight() + margins.bottomMargin;
        } else {
            return view.getMeasuredHeight();
        }
    }

    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Returns false when the app lacks ACCESS_NETWORK_STATE rather than throwing. Any network that
     * is connected or connecting counts.
     */
    public static boolean isNetworkAvailable(final Context context) {
        boolean result = false;
        if (context.getPackageManager()
                .checkPermission("android.permission.ACCESS_NETWORK_STATE", context.getPackageName()) ==
                PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfoArray = cm.getAllNetworkInfo();
            for (NetworkInfo netInfo : netInfoArray) {
                if (netInfo.isConnectedOrConnecting()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static void saveBitmap(String fileName, Bitmap bitmap){
        FileOutputStream fos = null;

        try {
            File file = new File(DorvoMex.shared.applicationContext.getFilesDir(), fileName);
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect. Errors are printed, not thrown,
            // and the file may be left partly written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception ex){
            ex.printStackTrace();
        }finally{
            try {
                if (fos != null){
                    fos.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Both ends are inclusive, and the minute is 0 to 59 in the default time zone.
     */
    public static boolean currentMinuteInRange(int _min, int _max){
        return iIsInRangeII(Calendar.getInstance().get(Calendar.MINUTE), _min, _max);
    }

    /**
     * Null and empty count the same. Both values use the terminal-hyphen-gate resource; with only
     * one, that value is returned; with neither, an empty string.
     */
    public static String locationLabel(Context _context, String _terminal, String _gate) {
        final String terminal = _terminal != null && !_terminal.isEmpty() ? _terminal : "";
        final String gate = _gate != null && !_gate.isEmpty() ? _gate : "";
        final String bothTerminalAndGate = !terminal.isEmpty() && !gate.isEmpty() ?
                _context.getString(R.string.ll_poi_terminal_hyphen_gate, terminal, gate) :
                null;
        return bothTerminalAndGate != null ?
                bothTerminalAndGate :
                !terminal.isEmpty() ?
                        terminal :
                        !gate.isEmpty() ?
                                gate :
                                "";
    }

    public static void showKeyboardAndRequestFocus(View _view) {
        _view.requestFocus();
        InputMethodManager imm = (InputMethodManager) _view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(_view, 0);
    }
    

    public static void hideKeyboard(View _searchTextView) {
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager)_searchTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(_searchTextView.getWindowToken(), 0);
        }
    }

    /**
     * A header is only discounted at index 0, so a list holding just that header counts as empty.
     * A null list throws.
     */
    public static boolean searchResultDataNotEmpty(List<SearchResult> _recentSearchResults) {
        // Return true if the list is not empty, false otherwise.
        // The list is empty if it has no entries or it contains only a header row
        int listSize = _recentSearchResults.size();
        int realSize = (listSize>0 && _recentSearchResults.get(0) instanceof HeaderSearchResult) ? listSize-1 : listSize;
        return realSize>0;
    }

    /**
     * Possibilities must be strictly increasing; duplicates or a descending order throw. For {0,
     * 10, 20} the gap sum 20 is divided by the length 3, giving about 6.67, so 14 snaps to 10,
     * while 30 is 10 from 20 and throws. On equal distances the lower index wins because the
     * comparison is strict.
     */
    public static double snapToNearestValue(double value, double[] possibilities) throws CannotSnapToValueException {
        if (possibilities==null || possibilities.length<2) {
            throw new CannotSnapToValueException();
        }
        // Check for sort order
        for (int i=1; i<possibilities.length; i++) {
            if (possibilities[i-1]>=possibilities[i]) {
                throw new CannotSnapToValueException();
            }
        }
        // Find the nearest value
        int nearestIndex = 0;
        double minDelta = Math.abs(possibilities[nearestIndex] - value);
        for (int i=1; i<possibilities.length; i++) {
            double delta = Math.abs(possibilities[i] - value);
            if (minDelta>delta) {
                minDelta = delta;
                nearestIndex = i;
            }
        }
        // Compute the average step size and check if delta is too far away to snap
        double averageDelta = 0.0;
        for (int i=1; i<possibilities.length; i++) {
            averageDelta += possibilities[i] - possibilities[i-1];
        }
        averageDelta /= (double)(possibilities.length);

        if (minDelta>averageDelta) {
            throw new CannotSnapToValueException();
        } else {
            return possibilities[nearestIndex];
        }
    }

    public static boolean isURLValid(String urlString) {
        try {
            URL url = new URL(urlString);
            url.toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Cast an object to int if possible, otherwise return default value passed in when the object is null
     * @param _o The object to be cast to int
     * @param _default Default value returned if the object is null
     * @return int type value
     * @throws IllegalArgumentException throw if the object is of invalid type
     */
    public static int castObjectToIntIfPossible(Object _o,   int _default) throws IllegalArgumentException {
        if (_o == null) {
            return _default;
        }
        if (_o instanceof Integer) {
            return (int)_o;
        }
        if (_o instanceof String) {
            return Integer.parseInt((String) _o);
        }
        // Throw an exception if the object is of any other type
        throw new IllegalArgumentException("Expect Integer to String for object");
    }


    public static float constrain(float val, float min, float max){
        if(val < min){
            return  min;
        }else{
            if(val > max){
                return max;
            }else{
                return val;
            }
        }
    }

    public static int constrain(int val, int min, int max){
        if(val < min){
            return  min;
        }else{
            if(val > max){
                return max;
            }else{
                return val;
            }
        }
    }

    //The following returns if _i is in the range [_min,_max),
    //including _min, not including _max
    //    For example iIsInRangeIE(_i, 0, 60) returns true
    //    for _i=0, _i=1,... _i=59
    public static boolean iIsInRangeIE(long _i, long _min, long _max){
        boolean returnVal = (_min<=_i) && (_i<_max);
        return returnVal;
    }

    //The following returns if _i is in the range [_min,_max],
    //including _min, including _max
    //    For example iIsInRangeII(_i, 0, 60) returns true
    //    for _i=0, _i=1,... _i=60
    public static boolean iIsInRangeII(long _i, long _min, long _max){
        boolean returnVal = (_min<=_i) && (_i<=_max);
        return returnVal;
    }

    /**
     * For non-negative input this rounds half up: 2.5 gives 3 and 2.4 gives 2.
     */
    public static int toInt(float _a) {
        int integerVal = (int)(_a+0.5f); //rounding
        return integerVal;
    }

    // Perform action safely and for WebView where multiple from multiple processes can exist
    public static WebView safelyInstantiateWebView(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!webViewSetDataDirectorySuffixCalled) {
                    webViewSetDataDirectorySuffixCalled = true;
                    Logger.debug(TAG, "Calling WebView.setDataDirectorySuffix to prevent 'Can't set data directory suffix: WebView already initialized' as per https://stackoverflow.com/questions/51843546/android-pie-9-0-webview-in-multi-process");
                    WebView.setDataDirectorySuffix("llwebview");
                }
            }
        } catch (Exception exception) {
            Logger.warning(TAG, "Attempted to instantiate WebView safely but got exception, see https://sdk-docs.example/docs/runtimeexception-using-webview-from-more-than-one-process");
        }
        return new WebView( context );
    }

    /**
     * The result is truncated, not rounded: at density 1.5, 3dp is 4.5px and becomes 4.
     */
    public static int dipToPx(Context _context, float _dpUnits) {
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dpUnits, _context.getResources().getDisplayMetrics());
        return px;
    }

    //Calendar-related utility methods start here
    //    The default TimeZone is specified by the TimeZone.setDefault(...) method.
    //    Let's call this default TimeZone the "TimeZone of this phone"
    public static Calendar dateToCalendar(Date _date) {
        Calendar calendarWithTimeZoneOfThisPhone = Calendar.getInstance();
        calendarWithTimeZoneOfThisPhone.setTime(_date);
        return calendarWithTimeZoneOfThisPhone;
    }

    public static Date calendarToDate(Calendar _calendar) {
        Date date = _calendar.getTime();
        return date;
    }

    public static void copyCalendarField(Calendar _destCal, Calendar _srcCal, int _calendarField) {
        //NOTE:
        //    _calendarField is from the Calendar class and not a locally defined constant
        //    If _calendarField not from the Calendar class, an exception will be thrown
        //    An example input for _calendarField could be the constant Calendar.MINUTE
        int fieldValue = _srcCal.get(_calendarField);
        _destCal.set(_calendarField, fieldValue);
    }

    /**
     * The zone is set before copying, so the copied hour and minute are read as wall-clock time in
     * the new zone, not as the same instant.
     */
    public static void copyTimeOfDayCalendarIntoCalendarWithTimeZone(Calendar _destCalWithTimeZone, Calendar _srcTimeOfDayCal, TimeZone _timeZoneToUseWithDestCal) {
        _destCalWithTimeZone.setTimeZone(_timeZoneToUseWithDestCal);
        copyCalendarField(_destCalWithTimeZone, _srcTimeOfDayCal, Calendar.HOUR_OF_DAY);
        copyCalendarField(_destCalWithTimeZone, _srcTimeOfDayCal, Calendar.MINUTE);
        copyCalendarField(_destCalWithTimeZone, _srcTimeOfDayCal, Calendar.SECOND);
        copyCalendarField(_destCalWithTimeZone, _srcTimeOfDayCal, Calendar.MILLISECOND);
    }

    /**
     * The zone is set first so the copied date and time fields are read in that zone. Each source
     * field is read in its own calendar's zone.
     */
    public static Calendar fuseCalendarComponents(Calendar _timeOfDayInfo, Calendar _dateInfo, TimeZone _timeZone){
        Calendar fusedCal = Calendar.getInstance();//time-zone defaults to "this phone's timezone"
        fusedCal.setTimeZone(_timeZone);

        copyCalendarField(fusedCal, _dateInfo, Calendar.YEAR);
        copyCalendarField(fusedCal, _dateInfo, Calendar.MONTH);
        copyCalendarField(fusedCal, _dateInfo, Calendar.DAY_OF_MONTH);

        copyCalendarField(fusedCal, _timeOfDayInfo, Calendar.HOUR_OF_DAY);
        copyCalendarField(fusedCal, _timeOfDayInfo, Calendar.MINUTE);
        copyCalendarField(fusedCal, _timeOfDayInfo, Calendar.SECOND);
        copyCalendarField(fusedCal, _timeOfDayInfo, Calendar.MILLISECOND);

        return fusedCal;
    }

    public static DateFormat dateFormatWithAbbreviatedMonthAndDayNames(){
        //The SimpleDateFormat is for the default locale at the time it is created
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM d",Locale.getDefault());
        return sdf;
    }

    public static CharSequence dateFormatISO8601(Calendar _cal){
        TimeZone timeZone = TimeZone.getTimeZone(UTC_CODE);
        return formatDateUsingDateFormatAndTimeZone(_cal, iso8601DateFormat(), timeZone);
    }

    /**
     * Locale.US keeps digits and separators ASCII whatever the device locale. 'Z' is written
     * literally, so output is only correct when formatted in UTC, as dateFormatISO8601 does.
     */
    private static DateFormat iso8601DateFormat() {
        return new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US );
    }
    /**
     * Parse a calendar date from an ISO 8601 formatted string.
     * @param _dateString the date-string to parse
     * @return the calendar computed from the date-string
     * @throws ParseException a parser error from ParseException thrown when date-string is improperly formatted
     */
    public static Calendar parseISO8601DateString(String _dateString) throws ParseException {
        // A new instance per call, because the format's time zone is changed below and
        // SimpleDateFormat is not safe to share across threads.
        DateFormat dateFormat = iso8601DateFormat();

        /*NOTE:
            If the time zone of a SimpleDateFormat is not otherwise specified,
            it uses the default TimeZone, and the calendar computed
            would have a non-UTC time zone.
         */

        TimeZone utcTimeZone = TimeZone.getTimeZone(UTC_CODE);
        // The 'Z' in the pattern is a literal, not a zone field, so the parser cannot learn the
        // zone from the string; it must be set here.
        dateFormat.setTimeZone(utcTimeZone); //As per above comment,
        //this ensures that the dateFormat uses the UTC TimeZone
        dateFormat.parse(_dateString);
        // After parse the format's own calendar holds the parsed instant in UTC; callers receive
        // that calendar object itself.
        Calendar calendarWithUTCTimeZone = dateFormat.getCalendar();
        return calendarWithUTCTimeZone;
    }

    /**
     * Array positions follow Calendar.AM (0) and Calendar.PM (1). Only the am/pm labels are
     * replaced; other symbols stay those of the default locale.
     */
    public static DateFormat timeFormatWithLowerCaseAMPM(){
        //The SimpleDateFormat is for the default locale at the time it is created
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a",Locale.getDefault());

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        String[] customMeridiemLabels = new String[2];
        customMeridiemLabels[Calendar.AM] = "am";
        customMeridiemLabels[Calendar.PM] = "pm";
        symbols.setAmPmStrings(customMeridiemLabels);
        sdf.setDateFormatSymbols(symbols);

        return sdf;
    }

    /**
     * Cloned so the start calendar is unchanged; a negative length moves back in time.
     */
    public static Calendar computeEndDateTimeFromStartDateTimeAndTimeLength(Calendar _startCal, int _lengthOfTime){
        Calendar cal = (Calendar)_startCal.clone();
        cal.add(Calendar.MINUTE, _lengthOfTime);
        return cal;
    }

    public static void putListAsJSONArray(JSONObject _json, String _key, List<String> _value) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(int i=0; i< _value.size(); i++){
            jsonArray.put(_value.get(i));
        }
        _json.put(_key, jsonArray);
    }

    /**
     * A view may have only one parent, so it is detached before reuse in a new dialog; the cast
     * assumes that parent is a ViewGroup.
     */
    public static void setAlertBuilderViewSafely(AlertDialog.Builder _builder, View _view){
        ViewParent parent = _view.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(_view);
        }
        _builder.setView(_view);
    }

    /**
     * Unknown IDs give GMT rather than null.
     */
    public static TimeZone getTimeZone(String _timeZoneString){
        TimeZone timeZone = TimeZone.getTimeZone(_timeZoneString);
        return timeZone;
    }

    /**
     * This changes the time zone of the format passed in, and the format keeps that zone
     * afterwards.
     */
    public static String formatDateUsingDateFormatAndTimeZone(Calendar _calendar, DateFormat _dateFormat, TimeZone _timeZone){
        _dateFormat.setTimeZone(_timeZone);
        String formattedDate = _dateFormat.format(_calendar.getTime());
        return formattedDate;
    }

    /**
     * Examples: an offset of +5h30m gives "GMT +5:30"; -4h30m gives hours -4 and minutes -270 -
     * (-240) = -30, made positive, so "GMT -4:30". A zero offset gives "GMT 0:00".
     */
    public static String displayTimeZone(Calendar _calendar, TimeZone _timeZone) {

        Calendar c = _calendar;
        TimeZone tz = _timeZone;

        long hoursDST = 0;
        long minutesDST = 0;
        /*
            Compute hours and minutes with DST
         */
        long dstOffset = tz.getRawOffset();
        if (tz.inDaylightTime(c.getTime())) {
            dstOffset += tz.getDSTSavings();
        }
        // The offset is taken at the calendar's instant, so the same zone can give different
        // strings on either side of a daylight-saving change.
        hoursDST = TimeUnit.MILLISECONDS.toHours(dstOffset);
        // avoid -4:-30 issue
        minutesDST = Math.abs(TimeUnit.MILLISECONDS.toMinutes(dstOffset) -
                TimeUnit.HOURS.toMinutes(hoursDST));


        String result = String.format(Locale.getDefault(),"GMT %s%d:%02d", (hoursDST > 0) ? "+" : "", hoursDST, minutesDST);
        return result;
    }

    /**
     * These compare instants only; calendars in different zones for the same moment are equal.
     */
    public static boolean calEQ(Calendar _calA, Calendar _calB){
        return _calA.getTimeInMillis() == _calB.getTimeInMillis();
    }

    public static boolean calGT(Calendar _calA, Calendar _calB){
        return _calA.getTimeInMillis() > _calB.getTimeInMillis();
    }

    public static boolean calLT(Calendar _calA, Calendar _calB){
        return _calA.getTimeInMillis() <  _calB.getTimeInMillis();
    }

    public static boolean emailAddressIsValid(String _email) {
        return !TextUtils.isEmpty(_email) && Patterns.EMAIL_ADDRESS.matcher(_email).matches();
    }

    /**
     * Entries are trimmed but not validated; consecutive delimiters give empty entries, and
     * trailing empty entries are dropped by split.
     */
    public static List<String> parseEmailAddresses(String _propertyValue, String _delimitingRegEx) {
        String[] splitAddresses = _propertyValue.split(_delimitingRegEx);
        ArrayList<String> parsedAddresses = new ArrayList<>();
        for (String splitAddress : splitAddresses) {
            parsedAddresses.add(splitAddress.trim());
        }
        return parsedAddresses;
    }

    /**
     * UTC timestamp, then "|", then the calendar's own zone display name in the default locale.
     */
    public static String dateFormatISO8601ToString(Calendar _calendar) {
        String timeZoneInfo = _calendar.getTimeZone().getDisplayName();
        return dateFormatISO8601(_calendar) + "|" + timeZoneInfo;
    }

    public static String boolean2String(boolean bool){
        return bool ? "t" : "f";
    }
}
