/*
 * Connects the optional IndoorAtlas positioning SDK to the fused location provider without a
 * compile-time dependency, reaching its classes and methods through reflection. The constructor
 * detects the SDK and creates its location manager. registerVenue stores the venue, seeds the
 * floor from it and requests updates with a dynamic-proxy listener; removeVenue unregisters that
 * listener. Each location update passes from the proxy through the delegate into updateBluedot,
 * which chooses a floor id and forwards position, accuracy, floor and heading. Most failures are
 * caught as Throwable and only logged.
 */
package com.dorvomex.sdk.indooratlas;

import android.content.Context;

import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.location.FusedLocationProvider_IndoorAtlas_GooglePlayServices;
import com.dorvomex.sdk.maps.model.LatLng;
import com.dorvomex.sdk.maps.model.Venue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class IndoorAtlasAdapter {

    private static final String TAG = "IndoorAtlasAdapter";

    private final FusedLocationProvider_IndoorAtlas_GooglePlayServices fusedLocationProvider_indoorAtlas_googlePlayServices;

    private final Context applicationContext;

    /**
     * Set only by detectIndoorAtlasSDK, and true when IALocationManager is on the classpath. It
     * stays true even if creating the manager afterwards fails.
     */
    private boolean indoorAtlasSDKAvailable;

    /**
     * Manager returned by IALocationManager.create; its runtime class is kept in
     * iaLocationManagerActual_class so its instance methods can be looked up.
     */
    private Object iaLocationManager_obj;

    private Class iaLocationManagerActual_class;

    private Class iaLocationManagerAbstract_class;

    /**
     * The proxy listener handed to requestLocationUpdates. It is needed for unregistering and is
     * nulled after a successful removal.
     */
    private Object indoorAtlasCallback_object;

    private Venue venue;

    /**
     * Floor used when IndoorAtlas reports no floor or one outside the venue. registerVenue seeds
     * it, and only accepted floor ids update it.
     */
    private String lastKnownFloorId = null;

    public IndoorAtlasAdapter(FusedLocationProvider_IndoorAtlas_GooglePlayServices fusedLocationProvider_indoorAtlas_googlePlayServices, Context applicationContext) {

        Logger.debug(TAG, "IndoorAtlasAdapter constructor");

        this.fusedLocationProvider_indoorAtlas_googlePlayServices = fusedLocationProvider_indoorAtlas_googlePlayServices;
        this.applicationContext = applicationContext;

        initIndoorAtlasSDK();

        Logger.info(TAG, "IndoorAtlas SDK available: " + indoorAtlasSDKAvailable);
    }

    private void initIndoorAtlasSDK() {

        Logger.debug(TAG, "IndoorAtlasAdapter initIndoorAtlasSDK");

        // Only a log note; initialization continues offline.
        if (!Util.isNetworkAvailable(applicationContext)) {
            Logger.info(TAG, "IndoorAtlas may not function properly until device has an Internet connection");
        }

        detectIndoorAtlasSDK();

        if (indoorAtlasSDKAvailable) {
            try {
                // Invokes the static factory IALocationManager.create(Context), hence the null
                // receiver.
                Method createMethod = iaLocationManagerAbstract_class.getMethod("create", Context.class);
                iaLocationManager_obj = createMethod.invoke(null, applicationContext);
                // If create throws, the manager stays null, and the later reflective calls then
                // throw inside their own try blocks and are only logged.
                iaLocationManagerActual_class = iaLocationManager_obj.getClass();
            }
            catch (Throwable e) {
                handleIAAFailure("IndoorAtlas initialization failed because [" + e.toString() + "]");
            }
        }
    }

    private void detectIndoorAtlasSDK() {

        Logger.debug(TAG, "IndoorAtlasAdapter detectIndoorAtlasSDK");

        try {
            // Only ClassNotFoundException counts as the SDK being absent; other linkage errors
            // propagate out of the constructor.
            iaLocationManagerAbstract_class = Class.forName("com.indooratlas.android.sdk.IALocationManager");
            indoorAtlasSDKAvailable = true;
        }
        catch(ClassNotFoundException e) {
            indoorAtlasSDKAvailable = false;
        }
    }

    public boolean isIndoorAtlasSDKAvailable() {
        return indoorAtlasSDKAvailable;
    }

    /**
     * Reflective call to the static IALocationRequest.create(); all reflection exceptions pass to
     * the caller.
     */
    private Object instantiateIALocationRequest() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {

        Logger.debug(TAG, "IndoorAtlasAdapter instantiateIALocationRequest");

        Class ialocationrequest_class = Class.forName("com.indooratlas.android.sdk.IALocationRequest");

        Method createMethod = ialocationrequest_class.getMethod("create");

        Object alocationRequestInstance = createMethod.invoke(null);

        return alocationRequestInstance;
    }

    public void registerVenue(Venue venue) {

        Logger.debug(TAG, "IndoorAtlasAdapter registerVenue");

        // Without the SDK the venue is not stored, so removeVenue has nothing to undo either.
        if (!indoorAtlasSDKAvailable) {
            Logger.debug(TAG, "IndoorAtlasAdapter registerVenue skipped because IndoorAtlas SDK is not available");
            return;
        }

        this.venue = venue;

        // Seeds the fallback floor before updates start, so the first update without a region can
        // still be placed.
        lastKnownFloorId = venue.getFirstNonGlobalBuildingDefaultFloorId();

        requestLocationUpdates();
    }

    private void requestLocationUpdates() {

        try {
            Object ialocationRequest_instance = instantiateIALocationRequest();

            // Exceptions from updateBluedot return to the proxy handler, which logs and rethrows
            // them.
            DorvoMexCallbackDelegateForIndoorAtlas indoorAtlasCallbackDelegate = new DorvoMexCallbackDelegateForIndoorAtlas() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // invoked for every location update
                    updateBluedot(args);

                    // null return OK, this is a void type listener
                    return null;
                }
            };
            indoorAtlasCallback_object = instantiateIndoorAtlasCallback(indoorAtlasCallbackDelegate);

            // getMethod needs exact parameter types: the request's runtime class and the single
            // interface the proxy implements, IALocationListener.
            Method requestLocationUpdatesMethod = iaLocationManagerActual_class.getMethod("requestLocationUpdates", new Class[] {ialocationRequest_instance.getClass(), indoorAtlasCallback_object.getClass().getInterfaces()[0]});

            requestLocationUpdatesMethod.invoke(iaLocationManager_obj, new Object[] {ialocationRequest_instance, indoorAtlasCallback_object});
        }
        catch (Throwable e) {
            // Any failure, including a null manager, ends here. indoorAtlasCallback_object may
            // then hold a proxy that was never registered.
            handleIAAFailure("While trying to register venue [" + venue + "] due to [" + e + "] caused by [" + e.getCause() + "]");
        }
    }

    public void removeVenue() {

        Logger.debug(TAG, "IndoorAtlasAdapter removeVenue");

        if (!indoorAtlasSDKAvailable) {
            Logger.debug(TAG, "IndoorAtlasAdapter removeVenue skipped because IndoorAtlas SDK is not available");
            return;
        }

        removeLocationUpdates();

        // The venue is cleared even when removing updates failed and was only logged.
        venue = null;
    }

    private void removeLocationUpdates() {
        // Nothing happens when no listener exists. After a successful removal the field is nulled,
        // so a second call does nothing.
        if (indoorAtlasCallback_object != null) {
            try {
                Method removeLocationUpdatesMethod = iaLocationManagerActual_class.getMethod("removeLocationUpdates", indoorAtlasCallback_object.getClass().getInterfaces()[0]);
                removeLocationUpdatesMethod.invoke(iaLocationManager_obj, indoorAtlasCallback_object);
                indoorAtlasCallback_object = null;
            }
            catch (Throwable e) {
                handleIAAFailure("While trying to remove location updates caused by [" + e.getCause() + "]");
            }
        }
    }

    /**
     * Runs on each location update through the proxy. The exceptions thrown here are checked
     * Throwables, so if the listener method does not declare them, the proxy mechanism wraps them
     * in UndeclaredThrowableException.
     */
    private void updateBluedot(Object[] args) throws Throwable {

        Logger.debug(TAG, "IndoorAtlasAdapter updateBluedot");

        if (args == null || args.length == 0) {
            throw new IndoorAtlasSDKUnexpectedReturnTypeException("Expected non-null arguments from IALocationManager.requestLocationUpdates()");
        }

        Object iaLocationArgument = args[0];

        // This is exact class equality, so a subclass of IALocation is rejected too.
        if (!getClassIALocation().equals(iaLocationArgument.getClass())) {
            throw new IndoorAtlasSDKUnexpectedReturnTypeException("Expected IALocation from IALocationManager.requestLocationUpdates() but got [" + iaLocationArgument.getClass() + "]");
        }

        if (venue == null) {
            throw new IllegalStateException("IndoorAtlasAdapter.venue is null in IndoorAtlasAdapter.updateBluedot()");
        }

        // The unboxing casts expect Double for latitude and longitude and Float for accuracy and
        // bearing; any other return type throws ClassCastException.
        double latitude = (Double) iaLocationArgument.getClass().getMethod("getLatitude").invoke(iaLocationArgument);
        double longitude = (Double) iaLocationArgument.getClass().getMethod("getLongitude").invoke(iaLocationArgument);
        float accuracy = (Float) iaLocationArgument.getClass().getMethod("getAccuracy").invoke(iaLocationArgument);
        float bearing = (Float) iaLocationArgument.getClass().getMethod("getBearing").invoke(iaLocationArgument);

        Object iaRegionObj = iaLocationArgument.getClass().getMethod("getRegion").invoke(iaLocationArgument);

        // The region's name serves as the floor id, so no region means no floor id.
        String iaFloorId = null;
        if (iaRegionObj != null) {
            iaFloorId = (String) iaRegionObj.getClass().getMethod("getName").invoke(iaRegionObj);
        }

        String floorId;

        // For example, with venue id "VEN1" and lastKnownFloorId "VEN1-F1": a null region name
        // gives "VEN1-F1", "OTHER-F3" gives "VEN1-F1", and "ven1-f2" is accepted
        // case-insensitively and remembered as lastKnownFloorId.
        if (iaFloorId == null) {
            Logger.debug(TAG, "IndoorAtlas could not determine floorId (did we lose Internet?) floorId defaulting: to lastKnownFloorId=[" + lastKnownFloorId + "]");
            floorId = lastKnownFloorId;
        }
        else if (iaFloorId != null && !iaFloorId.toLowerCase().startsWith(venue.getId().toLowerCase())) {
            Logger.warning(TAG, "IndoorAtlas reported a floorId=[" + iaFloorId + "] that is not in the DorvoMex venue data, will use last known floorId instead, lastKnownFloorId=[" + lastKnownFloorId + "]");
            floorId = lastKnownFloorId;
        }
        else {
            floorId = iaFloorId;
            lastKnownFloorId = floorId;
        }

        Double headingDegrees = Double.valueOf(bearing);

        Logger.debug(TAG, "IALocationManager.requestLocationUpdates() latitude,longitude=[" + latitude + "," + longitude + "] accuracy=[" + accuracy + "] floorId=[" + floorId + "] heading=[" + headingDegrees + "]");

        // Submission needs a case-sensitive prefix match. In the example above, "ven1-f2" is
        // remembered but not submitted, while "VEN1-F2" is both remembered and submitted.
        if (floorId != null && floorId.startsWith(venue.getId())) {

            LatLng coordinate = new LatLng(latitude, longitude);

            // The fixed "I" string is the first argument of every reading, and the heading is the
            // bearing widened from float to Double.
            fusedLocationProvider_indoorAtlas_googlePlayServices.submitPositionSensorReading("I", coordinate, accuracy, floorId, headingDegrees);
        }
    }

    private Class getClassIALocation() throws ClassNotFoundException {
        return Class.forName("com.indooratlas.android.sdk.IALocation");
    }

    /**
     * Builds a dynamic proxy implementing IALocationListener, since that interface cannot be named
     * at compile time. Only onLocationChanged does real work.
     */
    private Object instantiateIndoorAtlasCallback(DorvoMexCallbackDelegateForIndoorAtlas indoorAtlasCallbackDelegate) throws IndoorAtlasSDKNotAvailableException, ClassNotFoundException {

        Logger.debug(TAG, "IndoorAtlasAdapter instantiateIndoorAtlasCallback");

        if (!indoorAtlasSDKAvailable) {
            throw new IndoorAtlasSDKNotAvailableException("indoorAtlasSDKAvailable false in instantiateIndoorAtlasCallback");
        }

        Class iaLocationListener_class = Class.forName("com.indooratlas.android.sdk.IALocationListener");
        Class[] interfaces = new Class[1];
        interfaces[0] = iaLocationListener_class;

        InvocationHandler invocationHandler =  new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

                Logger.debug(TAG, "invocationHandler.invoke method.getName()=[" + method.getName() + "]");

                // Dispatch goes by method name only, so any overload with the same name takes the
                // same branch.
                if (method.getName().equals("onLocationChanged")) {

                    Logger.debug(TAG, "IndoorAtlas IALocationListener.onLocationChanged called");

                    try {
                        indoorAtlasCallbackDelegate.invoke(proxy, method, args);

                        return null;
                    } catch (Throwable t) {
                        handleIAAFailure("Reflection failed for [com.indooratlas.android.sdk.IALocationListener] [onLocationChanged] because [" + t.toString() + "]");
                        // Rethrowing after logging hands the error back to the code that called
                        // the listener.
                        throw t;
                    }
                }
                else if (method.getName().equals("onStatusChanged")) {
                    Logger.debug(TAG, "IndoorAtlas IALocationListener.onStatusChanged called");

                    return null;
                }
                else if (method.getName().equals("hashCode")) {
                    // hashCode delegates to the adapter, so every proxy built by one adapter
                    // reports the same hash.
                    return IndoorAtlasAdapter.this.hashCode();
                } else if (method.getName().equals("toString")) {
                    return "InvocationHandler.toString() called";
                } else {
                    // default values for any other listener method
                    if (String.class == method.getReturnType()) {
                        // Every other method gets a type default: "" for String, 0 for int or
                        // Integer, false for boolean or Boolean, and null otherwise, which covers
                        // void methods. So equals returns false even when the proxy is compared
                        // with itself.
                        return "";
                    } else if (Integer.class == method.getReturnType()) {
                        return 0;
                    } else if (int.class == method.getReturnType()) {
                        return 0;
                    } else if (Boolean.class == method.getReturnType()) {
                        return false;
                    } else if (boolean.class == method.getReturnType()) {
                        return false;
                    } else {
                        return null;
                    }
                }
            }
        };

        // Defined in the listener interface's class loader, so the proxy implements the same
        // interface type the SDK loaded.
        Object instance = Proxy.newProxyInstance(iaLocationListener_class.getClassLoader(), interfaces, invocationHandler);

        return instance;
    }

    /**
     * Only logs: callers carry on after it, and no state is reset.
     */
    private void handleIAAFailure(String message) {
        Logger.error(TAG, "Indoor Atlas failed because [" + message + "]");
    }

    /**
     * Extends Throwable directly rather than Exception, so only catch (Throwable) blocks catch it.
     */
    private class IndoorAtlasSDKUnexpectedReturnTypeException extends Throwable {
        public IndoorAtlasSDKUnexpectedReturnTypeException(String message) {
            super(message);
        }
    }

    private class IndoorAtlasSDKNotAvailableException extends Throwable {
        public IndoorAtlasSDKNotAvailableException(String message) {
            super(message);
        }
    }

    /**
     * Same signature as InvocationHandler.invoke; the proxy handler forwards onLocationChanged
     * calls to it.
     */
    private interface DorvoMexCallbackDelegateForIndoorAtlas {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
    }
}
