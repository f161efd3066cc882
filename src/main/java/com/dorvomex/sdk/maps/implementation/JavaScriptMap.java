/*
 * Wraps a map object that lives on the JavaScript side and forwards Java calls to it through one
 * JavaScriptProxyObject. The proxy is set only by the nested Gson adapter when it reads a "uuid"
 * field, so an instance must come from that adapter before other methods are used; the no-argument
 * constructor leaves it null. Setters pass their value straight through, the add methods build
 * overlay objects bound to the same proxy, and the listener methods hand JavaScript a function
 * built from an internal callback interface that calls back into Java.
 */
package com.dorvomex.sdk.maps.implementation;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyInitializedOnJavaScriptSide;
import com.dorvomex.sdk.javascriptintegration.JavaScriptProxyObject;
import com.dorvomex.sdk.maps.implementation.overlay.JavaScriptCircle;
import com.dorvomex.sdk.maps.implementation.overlay.JavaScriptMarker;
import com.dorvomex.sdk.maps.implementation.overlay.JavaScriptPolyline;
import com.dorvomex.sdk.maps.model.Circle;
import com.dorvomex.sdk.maps.model.Marker;
import com.dorvomex.sdk.maps.model.Polyline;
import com.dorvomex.sdk.maps.model.Position;
import com.dorvomex.sdk.maps.view.MapView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

public class JavaScriptMap implements JavaScriptProxyInitializedOnJavaScriptSide {

    /**
     * Callback shape for getFloorId: the floor id and the floor name arrive as two strings.
     */
    interface InternalOnFloorIdListener {
        void onFloorId(String floorId, String floorName);
    }

    /**
     * Callback shape for change events. Both the old and the new value are received, but only the
     * new value is used.
     */
    interface InternalChangeEventListener {
        void onChangeEvent(Object oldValue, Object newValue);
    }

    /**
     * Transient, so Gson's default reflective handling excludes it; its uuid identifies the
     * JavaScript map on every call.
     */
    private transient JavaScriptProxyObject javaScriptProxyObject;

    public JavaScriptMap() {

    }

    /**
     * The returned overlay shares this map's proxy; this method keeps no reference to it.
     */
    public Circle addCircle(Circle.Options options, String uuid) {
        return new JavaScriptCircle(javaScriptProxyObject, options, uuid);
    }

    public Marker addMarker(Marker.Options options, String uuid, String mapViewUuid) {
        return new JavaScriptMarker(javaScriptProxyObject, options, uuid, mapViewUuid);
    }

    public Polyline addPolyline(Polyline.Options options, String uuid) {
        return new JavaScriptPolyline(javaScriptProxyObject, options, uuid);
    }

    /**
     * Unlike setCenterPosition, this calls a JavaScript method without the ForNativeApp suffix.
     */
    public void setRadius(Double newValue) {
        javaScriptProxyObject.callJavaScriptMethod("setRadius", newValue);
    }

    public void setCenterPosition(Position newValue) {
        javaScriptProxyObject.callJavaScriptMethod("setCenterPositionForNativeApp", newValue);
    }

    public void setHeading(Double newValue) {
        javaScriptProxyObject.callJavaScriptMethod("setHeading", newValue);
    }

    public void setFloorId(String floorId) {
        javaScriptProxyObject.callJavaScriptMethod("setFloorId", floorId);
    }

    public void zoomToExtentOfPositions(List<Position> positions) {
        javaScriptProxyObject.callJavaScriptMethod("zoomToExtentOfPositions", positions);
    }

    public void setMapView(JavaScriptMapView javaScriptMapView) {
        // The view is referenced by a string of the form "uuid:" plus its id, e.g. "uuid:abc". A
        // null view throws NullPointerException before any call is made.
        javaScriptProxyObject.callJavaScriptMethod("setMapView", "uuid:" + javaScriptMapView.getUuid());
    }

    public void getFloorId(final MapView.OnFloorIdListener onFloorIdListener) {
        // The JavaScript side calls back into the Java closure with the floor id and name.
        javaScriptProxyObject.callJavaScriptMethod(
                "getFloorIdForNativeApp",
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        new InternalOnFloorIdListener() {
                            @Override
                            public void onFloorId(String floorId, String floorName) {
                                // A null listener is accepted: the callback still runs, but its
                                // result is dropped.
                                if (null != onFloorIdListener) {
                                    onFloorIdListener.onFloorId(floorId, floorName);
                                }
                            }
                        },
                        InternalOnFloorIdListener.class
                )
        );
    }

    public JavaScriptMapView createJavaScriptMapView() {
        // The view gets the same environment and this map's own uuid.
        return new JavaScriptMapView(javaScriptProxyObject.getJavaScriptEnvironment(), javaScriptProxyObject.uuid);
    }

    public void addChangeEventListener(final String event, final Object objectToCall, final String methodName) {
        // On each change of the event on the JavaScript side, the new value is passed by reflection
        // to the method named methodName on objectToCall.
        javaScriptProxyObject.callJavaScriptMethod(
                "addListenerForNativeApp",
                event,
                // listener added to javascript side
                javaScriptProxyObject.generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(
                        new InternalChangeEventListener() {
                            @Override
                            public void onChangeEvent(Object oldValue, Object newValue) {
                                // Logging for testing change events:
                                Logger.debug(event + " changed to " + newValue);
                                try {
                                    if (objectToCall != null) {
                                        if (newValue != null) {
                                            Class t;
                                            t = newValue.getClass();
                                            // The lookup needs an exact match on the runtime class
                                            // among methods declared directly on objectToCall's
                                            // class. A Double value finds m(Double) but not
                                            // m(double), m(Number) or an inherited method.
                                            // Otherwise NoSuchMethodException is thrown, then
                                            // caught and logged below.
                                            Method changeMethod = objectToCall.getClass().getDeclaredMethod(methodName, t);
                                            changeMethod.setAccessible(true);
                                            changeMethod.invoke(objectToCall, newValue);
                                        } else {
                                            // Without an argument type, look the method up by name only
                                            Method methodToCall = null;
                                            int i = 0;
                                            // With a null value there is no type to match, so any
                                            // declared method with that name is taken. If there
                                            // are several overloads, the last one in
                                            // getDeclaredMethods order wins, and that order is not
                                            // specified.
                                            for (Method method : objectToCall.getClass().getDeclaredMethods()) {
                                                if (method.getName().equals(methodName)) {
                                                    methodToCall = method;
                                                    i++;
                                                }
                                            }
                                            if (methodToCall != null) {
                                                // The null is wrapped in an array so that one null
                                                // argument is passed, rather than a null argument
                                                // array.
                                                methodToCall.invoke(objectToCall, new Object[]{null});
                                            } else {
                                                Logger.error(String.format("JavaScriptMap ChangeEventListener attempted to find method %s.%s for a null argument but didn't find a matching method, found %s matches", objectToCall, methodName, i));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // Failures are logged and swallowed, so they never propagate
                                    // to the JavaScript callback. getCause reports the handler's
                                    // own exception when invoke wraps it in
                                    // InvocationTargetException.
                                    Logger.error(String.format("JavaScriptMap ChangeEventListener Error calling %s.%s Cause (useful for java.lang.reflect.InvocationTargetException): %s", objectToCall, methodName, e.getCause()));
                                }
                            }
                        },
                        InternalChangeEventListener.class
                )
        );
    }

    public static class JavaScriptMapDeserializer extends TypeAdapter<JavaScriptMap> {

        private JavaScriptEnvironment javaScriptEnvironment;

        public JavaScriptMapDeserializer(JavaScriptEnvironment javaScriptEnvironment) {
            this.javaScriptEnvironment = javaScriptEnvironment;
        }

        @Override
        public JavaScriptMap read(JsonReader jsonReader) throws IOException {
            JavaScriptMap result = new JavaScriptMap();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String name = jsonReader.nextName();
                if (name.equals("uuid")) {
                    // The proxy is bound to the new map, so the map is usable as soon as read
                    // returns. If "uuid" is absent the proxy stays null; all other keys are
                    // skipped.
                    result.javaScriptProxyObject = new JavaScriptProxyObject(javaScriptEnvironment, result, 0, jsonReader.nextString());
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            return result;
        }

        @Override
        public void write(JsonWriter jsonWriter, JavaScriptMap javaScriptMap) throws IOException {
            // Read-only adapter: writing always throws IOException.
            throw new IOException("Shouldn't get here");
        }
    }
}
