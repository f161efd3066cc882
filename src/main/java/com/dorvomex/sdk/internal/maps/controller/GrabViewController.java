/*
 * Drives an optional ordering framework, reached only through reflection, so that this class loads
 * and runs even when that library is absent. The constructor finds the two button views and then,
 * if the network is up, the venue enables the feature, the framework class loads and a customer
 * code is configured, schedules initialization about one second later. Each framework callback is
 * a dynamic Proxy from instantiateGrabCallback, and each one starts the next step: initialize
 * completes, active airports are fetched, the button is shown or hidden, active stores are
 * fetched, and their POI ids become map markers. grabInitialized gates every later framework call,
 * and poiIDsWithGrabActiveSet feeds the marker and per-POI methods. Failures go through
 * handleGVCFailure, which shows an alert when an activity is available and logs the cause in every
 * case.
 */
package com.dorvomex.sdk.internal.maps.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.DorvoMex;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Session;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.maps.implementation.DefaultTheme;
import com.dorvomex.sdk.maps.model.Map;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.POIDatabase;
import com.dorvomex.sdk.maps.model.Theme;
import com.dorvomex.sdk.maps.view.CustomerDidNotSetActivitySupplier;
import com.dorvomex.sdk.utility.StringUtilities;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A controller that calls into the Grab Framework via reflection
 * to produce the Grab overlay button and the Grab markers on the map
 */
public class GrabViewController {

  private static final String TAG = "GrabViewController";

  /**
   * The view that contains the Grab button views
   */
  private ViewGroup parent;

  private MapViewController mapViewController;
  /**
   * Left false when there is no network, because the check method is then never called; every
   * later reflective step depends on this flag.
   */
  private boolean grabEnabledAndFrameworkAvailableAndCustomerCodeFound;
  /**
   * Assigned only when the venue enables the feature and the framework class is found; later
   * reflective calls rely on the flag above being true first, which guarantees this was set.
   */
  private Class grab_class;

  /**
   * Retrieved once in constructor.
   */
  private final String grabCustomerCode;

  /**
   * Found by R.id.grabButtonImageView in the parent view
   */
  private ImageView grabButtonImageView;

  /**
   * Set once the Grab Framework reports that its initialization is complete, in
   * invoke_Grab_initialize_Callback()
   */
  private boolean grabInitialized = false;

  /**
   * Set to true only when the Grab Framework lists the venue ID among its active airports.
   * It is used to determine how to proceed at an appropriate time.
   */
  private boolean grabSaysGrabIsActiveForVenue = false;

  /**
   * When the Grab Framework tells the SDK that it is active for a given venue and given the Grab Store IDs it
   * returns, we use that information to know which POI IDs should have the Grab icon placed at them on the map.
   */
  private Set<String> poiIDsWithGrabActiveSet = new HashSet<String>();

  /**
   * Markers placed by showGrabMarkers, kept so hideGrabMarkers can remove them from the map.
   */
  private List<Marker> grabMarkers = new ArrayList<Marker>();

  /**
   * Must be set through setTheme before theme() runs, since theme() reads properties from it.
   */
  private Theme theme;
  private TextView grabButtonTextView;

  /**
   * Widgets are looked up before initialization starts, because the framework callbacks later
   * change their visibility and click listeners.
   */
  public GrabViewController(ViewGroup parent, MapViewController mapViewController) {
    this.parent = parent;
    this.mapViewController = mapViewController;

    grabCustomerCode = Configuration.shared.getGrabCustomerId();

    initWidgets();
    initGrabFramework();
  }

  private void initWidgets() {
    grabButtonImageView = (ImageView) parent.findViewById(R.id.grabButtonImageView);
    grabButtonTextView = (TextView) parent.findViewById(R.id.grabButtonTextView);
  }

  private void initGrabFramework() {
    // Without a network connection the user sees the failure alert and no framework lookup is
    // attempted.
    if (Util.isNetworkAvailable(mapViewController.getContext())) {
      checkGrabEnabledAndGrabFrameworkAndCustomerCodeFound();
      if (grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
        (new Handler()).postDelayed(new Runnable() {
          public void run() {
            try {
              /**
               * Initialize the Grab Framework with the Grab styles
               */
              initializeGrabAndShowMainGrabButtonAndIconsOnMap();
            } catch (Throwable t) {
              handleGVCFailure("initializeGrabAndShowMainGrabButtonAndIconsOnMap failed because [" + t.toString() + "]");
            }
          }
        }, 1000);
      }
    } else {
      handleGVCFailure("Grab food ordering not available because you are not connected to the Internet");
    }
  }

  /**
   * Sets the flag true only when all three hold: the venue setting is on, the framework class
   * loads, and the customer code is neither null nor empty. For example, enableGrab true with the
   * class present and an empty code gives false.
   */
  private void checkGrabEnabledAndGrabFrameworkAndCustomerCodeFound() {
    boolean enableGrab = mapViewController.getVenue().getEnableGrab();
    Logger.info(TAG, "Grab DorvoMex venue data setting for enableGrab: " + enableGrab);

    if (enableGrab) {
      /**
       * Look up the Grab Framework
       */
      try {
        // A ClassNotFoundException here means the library is not packaged with the app, and that
        // is treated as the feature being unavailable rather than as an error.
        grab_class = Class.forName("com.cursus.sky.grabsdk.Grab");
        Logger.info(TAG, "Grab Framework available: " + "true");

        Logger.info(TAG, "Grab customer code: [" + grabCustomerCode + "]");

        if (!StringUtilities.nullOrEmptyString(grabCustomerCode)) {
          grabEnabledAndFrameworkAvailableAndCustomerCodeFound = true;
        } else {
          grabEnabledAndFrameworkAvailableAndCustomerCodeFound = false;
        }
      } catch (ClassNotFoundException x) {
        Logger.info(TAG, "Grab Framework available: " + "false");
        grabEnabledAndFrameworkAvailableAndCustomerCodeFound = false;
      }
    } else {
      grabEnabledAndFrameworkAvailableAndCustomerCodeFound = false;
    }
  }

  /**
   * Builds a styles object and an init-complete listener proxy, then calls the static initialize
   * method; the rest of the flow continues only when the framework calls the listener back.
   */
  private void initializeGrabAndShowMainGrabButtonAndIconsOnMap()
      throws GrabFrameworkUnavailableException, GrabNotInitializedException, ClassNotFoundException, NoSuchMethodException,
      InvocationTargetException, IllegalAccessException, InstantiationException, GrabFrameworkInvalidUseException,
      CustomerDidNotSetActivitySupplier {

    if (!grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
      throw new GrabFrameworkUnavailableException("Do not attempt to initialize the Grab Framework because it is not available");
    }

    Context applicationContext = DorvoMex.shared.applicationContext;

    Object grabStylesObject = getGrabStyles();

    String grabOnInitalizeCompleteListenerInterfaceClassName = "com.cursus.sky.grabsdk.Grab$OnInitalizeCompleteListener";
    String grabCallbackMethodName = "onInitalizeComplete";

    // Passes false for the initialization check, because grabInitialized is only set by the very
    // callback this proxy delivers.
    Object grab_OnInitalizeCompleteListener_callbackInstance = instantiateGrabCallback(
        false,
        grabOnInitalizeCompleteListenerInterfaceClassName, grabCallbackMethodName,
        new DorvoMexCallbackDelegateForGrab() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Reached through the outer proxy in instantiateGrabCallback, which forwards only the
            // named callback method here.
            if (method.getName().equals(grabCallbackMethodName)) {
              try {
                invoke_Grab_initialize_Callback();
                return null;
              } catch (Throwable t) {
                handleGVCFailure("Reflection failed for [" + grabOnInitalizeCompleteListenerInterfaceClassName + "] [" + grabCallbackMethodName + "] because [" + t.toString() + "]");
                throw t;
              }
            }

            if (String.class == method.getReturnType()) {
              return "";
            }
            if (Integer.class == method.getReturnType()) {
              return new Integer(0);
            }
            if (int.class == method.getReturnType()) {
              return 0;
            }
            if (Boolean.class == method.getReturnType()) {
              return false;
            }
            if (boolean.class == method.getReturnType()) {
              return false;
            }
            return null;
          }
        });

    // Parameter types must match the framework signature exactly: the code is a String, the styles
    // object is exactly the GrabStyles class (getGrabStyles checks or creates it), and the proxy
    // implements only the one listener interface, so index 0 is that interface.
    Method grab_initialize_method = grab_class.getMethod("initialize",
        Context.class, grabCustomerCode.getClass(), grabStylesObject.getClass(), grab_OnInitalizeCompleteListener_callbackInstance.getClass().getInterfaces()[0]);

    // A null target invokes the method as static.
    grab_initialize_method.invoke(null, applicationContext, grabCustomerCode, grabStylesObject, grab_OnInitalizeCompleteListener_callbackInstance);
  }

  /**
   * Marking initialization as done must come first, because the next step throws
   * GrabNotInitializedException while the flag is false.
   */
  private void invoke_Grab_initialize_Callback() throws Throwable {
    grabInitialized = true;
    Logger.info(TAG, "Grab Framework initialized");

    /**
     * We only hook up the Grab button once we have confirmed that Grab is enabled for the venue
     */
    showGrabButtonIfEnabledForVenue();
  }

  /**
   * Asks the framework for its active airport list; the answer arrives asynchronously in the
   * execute callback of a Procedure proxy.
   */
  private void showGrabButtonIfEnabledForVenue()
      throws GrabNotInitializedException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {
    if (!grabInitialized) {
      throw new GrabNotInitializedException("grabInitialized false in showGrabButtonIfEnabledForVenue()");
    }

    // go get the list of grab enabled airports
    String grabCallbackClassName = "com.cursus.sky.grabsdk.Procedure";
    String grabCallbackMethodName = "execute";
    Object grabProcedureCallbackInstance = instantiateGrabCallback(true, grabCallbackClassName, grabCallbackMethodName,
        new DorvoMexCallbackDelegateForGrab() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Logger.debug(TAG, "Proxy invoke called for method=[" + method.getName() + "] while waiting for grabCallbackMethodName=[" + grabCallbackMethodName + "]");
            if (method.getName().equals(grabCallbackMethodName)) {
              try {
                invoke_Grab_getGrabActiveAirports_Callback(args);
                return null;
              } catch (Throwable t) {
                handleGVCFailure("Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + t.toString() + "]");

                throw t;
              }
            }

            if (String.class == method.getReturnType()) {
              return "";
            }
            if (Integer.class == method.getReturnType()) {
              return new Integer(0);
            }
            if (int.class == method.getReturnType()) {
              return 0;
            }
            if (Boolean.class == method.getReturnType()) {
              return false;
            }
            if (boolean.class == method.getReturnType()) {
              return false;
            }
            return null;
          }
        });

    // The Procedure proxy implements only that one interface, so getInterfaces()[0] yields the
    // parameter type getGrabActiveAirports expects.
    grab_class.getMethod("getGrabActiveAirports", grabProcedureCallbackInstance.getClass().getInterfaces()[0]).invoke(null, grabProcedureCallbackInstance);
  }

  /**
   * args[0] is the framework's payload: null means no airports, a JSONObject is expected to hold
   * an "airportIdents" array of strings, and anything else is rejected with an exception.
   */
  private void invoke_Grab_getGrabActiveAirports_Callback(Object[] args) throws Throwable {
    // get the list of grab enabled airports
    Object firstArg = args[0];
    // A null payload still falls through to initGrabFloatingButton below, which then hides the
    // button because the flag is false.
    if (firstArg == null) {
      // Grab returns no airports when the customer code is not valid
      grabSaysGrabIsActiveForVenue = false;
      handleGVCFailure("Grab reported that there are no airports active for Grab Customer Code [" + grabCustomerCode + "].  The Grab Customer Code may be invalid.  Please contact Grab Developer Support (devsupport@vendor.example).");
    } else if (!(firstArg instanceof JSONObject)) {
      throw new GrabFrameworkUnexpectedReturnTypeException("Expected JSONObject from Grab.getGrabActiveAirports() but got [" + getClassNameOrNull(firstArg) + "]");
    } else {
      JSONObject jsonObject = (JSONObject) args[0];
      JSONArray airports = jsonObject.getJSONArray("airportIdents");
      // Stops at the first match. For example, with ["ABC","xyz"] and venue id "XYZ", index 1
      // matches case-insensitively and the loop ends there. A non-string entry met before a match
      // aborts the whole callback.
      for (int i = 0; i < airports.length() && !grabSaysGrabIsActiveForVenue; i++) {
        if (!(airports.get(i) instanceof String)) {
          throw new GrabFrameworkUnexpectedReturnTypeException(
              "Expected a String in the JSONObject from Grab.getGrabActiveAirports() but got ["
                  + getClassNameOrNull(airports.get(i)) + "]");
        }

        if (((String) airports.get(i)).equalsIgnoreCase(mapViewController.getVenue().getId())) {
          // if any match is found we set this to be true
          grabSaysGrabIsActiveForVenue = true;
        }
      }
    }

    // The button is updated in every branch that completes, so it is shown or hidden to match the
    // airport result.
    initGrabFloatingButton(grabSaysGrabIsActiveForVenue);

    if (grabSaysGrabIsActiveForVenue) {
      // Stores are requested only for an active venue, and that request is what fills the POI set
      // behind markers and isGrabAvailableAtPOI.
      getGrabActiveStoresByAirportAndShowGrabMarkers();
    }
  }

  /**
   * Guards error messages against a null payload, which would otherwise throw while the message is
   * being built.
   */
  private String getClassNameOrNull(Object object) {
    if (object != null) {
      return object.getClass().toString();
    } else {
      return "null";
    }
  }

  /**
   * Both views share one listener, so tapping either the icon or the label opens shopping; when
   * the feature is inactive the views are hidden and their listeners cleared.
   */
  private void initGrabFloatingButton(boolean grabActiveForVenue) {
    Logger.info(TAG, "Grab active for venue=[" + mapViewController.getVenue().getId() + "]: [" + grabActiveForVenue + "]");

    int grabButtonVisibility;
    View.OnClickListener onClickListener;
    if (grabActiveForVenue) {
      grabButtonVisibility = View.VISIBLE;
      onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The tap is recorded before the launch is attempted, so it is logged even if the launch
          // fails.
          Session.submitUserAction("grabOrderTappedMap", new String[]{"venueId", mapViewController.getVenue().getId()});
          try {
            showGrab();
          } catch (Throwable t) {
            try {
              // The error message uses the localized string when an activity is available; if the
              // activity supplier is missing, a plain English message is used instead.
              handleGVCFailure(mapViewController.getActivity().getResources().
                  getString(R.string.ll_show_grab_for_venue_error_message, mapViewController.getVenue().getId(), t));
            } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
              handleGVCFailure(String.format("Grab Mobile Ordering failed to launch for %s because %s", mapViewController.getVenue().getId(), t));
            }
          }
        }
      };
    } else {
      grabButtonVisibility = View.GONE;
      onClickListener = null;
    }

    setGrabButtonVisibility(grabButtonVisibility);

    grabButtonImageView.setOnClickListener(onClickListener);
    grabButtonTextView.setOnClickListener(onClickListener);
  }

  private void setGrabButtonVisibility(int grabButtonVisibility) {
    grabButtonImageView.setVisibility(grabButtonVisibility);
    grabButtonTextView.setVisibility(grabButtonVisibility);
  }

  /**
   * Opens the framework's venue-level shopping screen through its static startGrabShopping(String)
   * method, using the venue id.
   */
  private void showGrab()
      throws GrabNotInitializedException, ClassNotFoundException, NoSuchMethodException,
      InvocationTargetException, IllegalAccessException {
    if (!grabInitialized) {
      throw new GrabNotInitializedException("grabInitialized false in instantiateGrab_getGrabActiveAirports_Callback()");
    }

    Method startGrabShoppingMethod =
        grab_class.getMethod("startGrabShopping", String.class);

    startGrabShoppingMethod.invoke(null, mapViewController.getVenue().getId());

    // Runs only if the reflective call returned without throwing.
    mapViewController.getSearchViewController().hideLevelsButtonMoreResultsTooltip();
  }

  /**
   * The styles object is either the customer's configured instance, which must be exactly the
   * framework's GrabStyles class and not a subclass, or a fresh default instance.
   */
  private Object getGrabStyles()
      throws GrabFrameworkUnavailableException, GrabFrameworkInvalidUseException, ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    if (!grabEnabledAndFrameworkAvailableAndCustomerCodeFound) {
      throw new GrabFrameworkUnavailableException("Do not attempt to instantiate a GrabStyles object because the Grab Framework is not available");
    }

    Object grabStylesObject;

    // Initialize a GrabStyles object that will be passed into the Grab initialize call
    Class grabStylesClass = Class.forName("com.cursus.sky.grabsdk.GrabStyles");

    if (Configuration.shared.getGrabStyles() != null) {
      // First check to see that the customer-provided GrabStyles object is of the GrabStyles class
      // inside the Grab Framework.  If not, the developer may have provided a mismatching version
      if (!Configuration.shared.getGrabStyles().getClass().equals(grabStylesClass)) {
        throw new GrabFrameworkInvalidUseException("GrabStyles from Configuration.shared is an invalid type: [" + Configuration.shared.getGrabStyles().getClass() + "] expected [" + grabStylesClass + "]");
      }

      Logger.info(TAG, "Customer-provided GrabStyles will override default Grab styles");
      grabStylesObject = Configuration.shared.getGrabStyles();
    } else {
      // Create an empty GrabStyles object for default colors
      grabStylesObject = grabStylesClass.newInstance();
    }

    return grabStylesObject;
  }

  /**
   * Shows a modal, non-cancelable alert with a single OK button. If no activity supplier is set,
   * it logs a warning instead, and the finally block logs the cause as an error in either case.
   */
  private void handleGVCFailure(String cause) {
    try {
      String alertTitle = mapViewController.getActivity().getResources()
          .getString(R.string.ll_show_grab_for_venue_error_title);
      String alertMessage = mapViewController.getActivity().getResources()
          .getString(R.string.ll_show_grab_for_venue_error_message, mapViewController.getVenue().getId(), cause);
      AlertDialog.Builder builder = new AlertDialog.Builder(mapViewController.getActivity());
      builder.setTitle(alertTitle);
      builder.setMessage(alertMessage);
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      builder.setCancelable(false);
      builder.show();
    } catch (CustomerDidNotSetActivitySupplier customerDidNotSetActivitySupplier) {
      Logger.warning(TAG, "Could not handle Grab failure via Alert message so will only log error");
    } finally {
      Logger.error(TAG, "GrabViewController failed because [" + cause + "]");
    }
  }

  /**
   * Requires initialization, then asks the framework for the stores at this venue; the result
   * arrives in the proxy's execute callback.
   */
  private void getGrabActiveStoresByAirportAndShowGrabMarkers()
      throws GrabNotInitializedException, ClassNotFoundException, NoSuchMethodException,
      InvocationTargetException, IllegalAccessException {
    if (!grabInitialized) {
      throw new GrabNotInitializedException("grabInitialized false in getGrabActiveStoresByAirportAndShowGrabMarkers()");
    }

    String grabCallbackClassName = "com.cursus.sky.grabsdk.Procedure";
    String grabCallbackMethodName = "execute";
    Object grabProcedureCallbackInstance = instantiateGrabCallback(true, grabCallbackClassName, grabCallbackMethodName,
        new DorvoMexCallbackDelegateForGrab() {
          @Override
          public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getName().equals(grabCallbackMethodName)) {
              try {
                invoke_Grab_getGrabActiveStoresByAirport_Callback(args);
                return null;
              } catch (Throwable t) {
                handleGVCFailure("Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + t.toString() + "]");

                throw t;
              }
            }

            if (String.class == method.getReturnType()) {
              return "";
            }
            if (Integer.class == method.getReturnType()) {
              return new Integer(0);
            }
            if (int.class == method.getReturnType()) {
              return 0;
            }
            if (Boolean.class == method.getReturnType()) {
              return false;
            }
            if (boolean.class == method.getReturnType()) {
              return false;
            }
            return null;
          }
        });

    // Signature is (String, boolean, Procedure interface), invoked statically with the venue id,
    // true and the proxy.
    grab_class.getMethod("getGrabActiveStoresByAirport", String.class, boolean.class, grabProcedureCallbackInstance.getClass().getInterfaces()[0]).invoke(null, mapViewController.getVenue().getId(), true, grabProcedureCallbackInstance);
  }

  /**
   * Walks grabAirportMap[0].grabTerminalMap[j].grabWaypointMap[k].llPoiIDInt. For example, two
   * terminals with two waypoints and one waypoint add three ids, and because the set removes
   * duplicates, a repeated id counts once.
   */
  private void invoke_Grab_getGrabActiveStoresByAirport_Callback(Object[] args) throws Throwable {
    Object firstArg = args[0];
    if (!(firstArg instanceof JSONObject)) {
      throw new GrabFrameworkUnexpectedReturnTypeException("Expected JSONObject from Grab.getGrabActiveStoresByAirport() but got [" + getClassNameOrNull(firstArg) + "]");
    } else {
      JSONObject grabActiveStoresObj = (JSONObject) firstArg;
      JSONArray grabAirportMap = grabActiveStoresObj.getJSONArray("grabAirportMap");
      // Only the first airport entry is read, since the request was made for a single venue id.
      JSONObject grabAirportsObj = grabAirportMap.getJSONObject(0);
      JSONArray grabTerminalMap = grabAirportsObj.getJSONArray("grabTerminalMap");
      for (int j = 0; j < grabTerminalMap.length(); j++) {
        JSONObject grabTerminalObj = grabTerminalMap.getJSONObject(j);
        JSONArray grabWaypointObjs = grabTerminalObj.getJSONArray("grabWaypointMap");
        for (int k = 0; k < grabWaypointObjs.length(); k++) {
          JSONObject grabActivePOI = grabWaypointObjs.getJSONObject(k);
          String poiID = grabActivePOI.getString("llPoiIDInt");
          poiIDsWithGrabActiveSet.add(poiID);
        }
      }

      // now we can show the grab markers we got back
      showGrabMarkers();
    }
  }

  /**
   * Clears the tracked list and adds a non-clickable, non-draggable, fully opaque pin for each POI
   * when loadPOI reports it; grabMarkers holds only markers whose POI has loaded so far.
   */
  public void showGrabMarkers() {
    grabMarkers.clear();
    for (String poiIDStr : poiIDsWithGrabActiveSet) {
      mapViewController.getVenue().poiDatabase().loadPOI(poiIDStr, new POIDatabase.OnLoadPoiListener() {
        @Override
        public void onLoadPoi(POI poi) {
          Map map = mapViewController.map();
          Marker marker = map.addMarker(
              new Marker.Options()
                  .opacity(1.0)
                  .position(poi.getPosition())
                  .clickable(false)
                  .draggable(false)
                  .icon(new Marker.Icon().url("images/map_icon_pin_grab.png")));
          grabMarkers.add(marker);
        }
      });
    }
  }

  /**
   * Removes each tracked marker from the map, then forgets it, so a later showGrabMarkers starts
   * from an empty list.
   */
  public void hideGrabMarkers() {
    for (Marker marker : grabMarkers) {
      marker.remove();
    }
    grabMarkers.clear();
  }

  // Create a proxy instance of the Grab callback interface that forwards the named callback method to grabCallbackDelegate
  private Object instantiateGrabCallback(
      boolean checkGrabInitialized,
      final String grabCallbackClassName, final String grabCallbackMethodName,
      final DorvoMexCallbackDelegateForGrab grabCallbackDelegate)
      throws GrabNotInitializedException, ClassNotFoundException {

    // Callers pass true for callbacks that must only be created after initialization, and false
    // for the init listener itself.
    if (checkGrabInitialized) {
      if (!grabInitialized) {
        throw new GrabNotInitializedException("grabInitialized false in instantiateGrabCallback()");
      }
    }

    Class<?> grab_callback_class = Class.forName(grabCallbackClassName);
    // The proxy is defined in this class's loader, which must be able to see the framework
    // interface loaded just above.
    ClassLoader classLoader = GrabViewController.class.getClassLoader();
    // Proxy methods inherited from Object, such as hashCode, equals and toString, also reach this
    // handler and get the defaults below, so equals returns false even when a proxy is compared
    // with itself.
    Object grabCallbackClassInstance = Proxy.newProxyInstance(classLoader, new Class[]{grab_callback_class}, new InvocationHandler() {

      /**
       * Forwards the expected callback method to the delegate; any other method gets a default return value
       */
      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The delegate's return value is discarded and null is returned, which suits the void
        // callback methods used here.
        if (method.getName().equals(grabCallbackMethodName)) {
          try {
            grabCallbackDelegate.invoke(proxy, method, args);
            return null;
          } catch (Throwable t) {
            handleGVCFailure("Reflection failed for [" + grabCallbackClassName + "] [" + grabCallbackMethodName + "] because [" + t.toString() + "]");
            throw t;
          }
        }

        // Primitive return types cannot take null from a proxy handler without failing on
        // unboxing, so int and boolean get 0 and false, while other reference types get null.
        if (String.class == method.getReturnType()) {
          return "";
        }
        if (Integer.class == method.getReturnType()) {
          return new Integer(0);
        }
        if (int.class == method.getReturnType()) {
          return 0;
        }
        if (Boolean.class == method.getReturnType()) {
          return false;
        }
        if (boolean.class == method.getReturnType()) {
          return false;
        }
        return null;
      }
    });

    return grabCallbackClassInstance;
  }

  /**
   * Same shape as InvocationHandler.invoke, so each delegate receives the proxy, method and
   * arguments unchanged.
   */
  private interface DorvoMexCallbackDelegateForGrab {
    Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
  }

  /**
   * These exception types extend Throwable directly, so they are checked and must be declared; the
   * catch (Throwable) blocks in the runnable, listeners and proxies catch them.
   */
  private class GrabFrameworkUnavailableException extends Throwable {
    public GrabFrameworkUnavailableException(String message) {
      super(message);
    }
  }

  private class GrabNotInitializedException extends Throwable {
    public GrabNotInitializedException(String message) {
      super(message);
    }
  }

  private class GrabFrameworkInvalidUseException extends Throwable {
    public GrabFrameworkInvalidUseException(String message) {
      super(message);
    }
  }

  private class GrabFrameworkUnexpectedReturnTypeException extends Throwable {
    public GrabFrameworkUnexpectedReturnTypeException(String message) {
      super(message);
    }
  }

  /**
   * Stays false for every POI until the active-stores callback has filled the set; the lookup is
   * by exact string id.
   */
  public boolean isGrabAvailableAtPOI(POI poi) {
    return poiIDsWithGrabActiveSet.contains(poi.getId());
  }

  /**
   * Checks both preconditions, because the POI set can only be filled after initialization, and a
   * failure alert replaces the launch when either check fails.
   */
  public void showGrabForPOI(POI poi) {
    // if Grab hasn't been set up or the poi is not contained in the set something went wrong if the caller has
    // checked availability
    if (!grabInitialized || !isGrabAvailableAtPOI(poi)) {
      handleGVCFailure("The Grab Mobile Ordering preconditions were not met");
      return;
    }

    try {
      Session.submitUserAction("poiGrabTapped", new String[]{"venueId", mapViewController.getVenue().getId()});
      Method startStoreShoppingWithDorvoMexPOIMethod =
          grab_class.getMethod("startStoreShoppingWithDorvoMexPOI", String.class, String.class);

      // Static call with the venue id and the POI id; any exception, including an
      // InvocationTargetException wrapping a framework error, is shown as a failure.
      startStoreShoppingWithDorvoMexPOIMethod.invoke(null, mapViewController.getVenue().getId(), poi.getId());
    } catch (Throwable t) {
      handleGVCFailure("showGrabForPOI failed because [" + t.toString() + "]");
    }
  }

  /**
   * The widgets are restyled at once, so this must be called after construction, when the views
   * have been found.
   */
  public void setTheme(Theme theme) {
    this.theme = theme;

    theme();
  }

  /**
   * The label is styled from the "view.overlay.bottom.grab.text" keys, and the icon gets its
   * background and an SRC_ATOP tint from the "view.overlay.grab.default." colors; invalidate
   * redraws it with the new filter.
   */
  private void theme() {
    String prefix0 = "view.overlay.bottom.grab.";
    DefaultTheme.textView(grabButtonTextView, theme, prefix0 + "text");

    String prefix1 = "view.overlay.grab.default.";
    grabButtonImageView.setBackgroundColor(theme.getPropertyAsColor(prefix1 + "color.background"));
    grabButtonImageView.setColorFilter(new PorterDuffColorFilter(theme.getPropertyAsColor(prefix1 + "color.tint"), PorterDuff.Mode.SRC_ATOP));
    grabButtonImageView.invalidate();
  }

  public void close() {
  }
}
