/*
 * Bridges Java objects and objects that live in a JavaScript environment by passing JavaScript
 * source strings and JSON text between them. Each proxy puts itself into a static uuid-keyed map
 * shared by all environments, and one constructor also sends a script that creates a matching
 * JavaScript object under the same uuid. Outgoing calls serialize their arguments with Gson,
 * except callback wrappers, which become inline JavaScript functions that name the proxy uuid and
 * the callback uuid. Incoming calls look up a proxy by uuid and then either invoke a method on its
 * owner by reflection and post the result back, or route to a registered callback that
 * deserializes typed arguments and invokes a method on its target.
 */
package com.dorvomex.sdk.javascriptintegration;

import android.util.Log;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.maps.implementation.DefaultBuilding;
import com.dorvomex.sdk.maps.implementation.DefaultPOI;
import com.dorvomex.sdk.maps.implementation.DefaultVenue;
import com.dorvomex.sdk.maps.implementation.DefaultVersions;
import com.dorvomex.sdk.maps.implementation.JavaScriptMap;
import com.dorvomex.sdk.maps.implementation.JavaScriptMapView;
import com.dorvomex.sdk.maps.model.Building;
import com.dorvomex.sdk.maps.model.NavigationSegment;
import com.dorvomex.sdk.maps.model.POI;
import com.dorvomex.sdk.maps.model.Venue;
import com.dorvomex.sdk.maps.model.Versions;
import com.dorvomex.sdk.utility.StringUtilities;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

// Instances of this class are proxies for JavaScript objects.
// The JavaScript objects live in the JavaScriptEnvironment.

@SuppressWarnings("unused")
public class JavaScriptProxyObject {

    // This list is indexed by javaScriptProxyObjectUuid
    private static final HashMap<String, JavaScriptProxyObject> allJavaScriptProxyObjects = new HashMap<>();
    /**
     * Key in the static registry and the identifier written into every generated JavaScript call,
     * so the JavaScript side can address this proxy.
     */
    public final String uuid;
    /**
     * Target of the reflective calls that callMethodOnOwner makes when JavaScript calls into Java.
     */
    private final Object owner;
    /**
     * Callbacks created against this proxy, keyed by their callbackUuid; the
     * JavaScriptCallbackToFakeClosure constructor fills it and dispatchCallback reads it.
     */
    private final HashMap<String, JavaScriptCallbackToFakeClosure> javaScriptCallbacks = new HashMap<>();
    private final JavaScriptEnvironment javaScriptEnvironment;

    /**
     * Every constructor ends up here, so each proxy is registered on creation; a uuid already in
     * the map has its earlier entry replaced.
     */
    private JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, String uuid) {
        this.uuid = uuid;
        this.owner = owner;
        this.javaScriptEnvironment = javaScriptEnvironment;
        allJavaScriptProxyObjects.put(uuid, this);
    }

    /**
     * The random uuid is registered by the delegated constructor before the constructor script is
     * executed.
     */
    public JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, String constructorName, Object... arguments) {
        this(javaScriptEnvironment, owner, UUID.randomUUID().toString());
        callJavaScriptConstructor(constructorName, arguments);
    }

    // Registers a proxy for an existing JavaScript object under the given uuid; the int argument is ignored.
    public JavaScriptProxyObject(JavaScriptEnvironment javaScriptEnvironment, Object owner, int ignored, String uuid) {
        this(javaScriptEnvironment, owner, uuid);
    }

    public JavaScriptEnvironment getJavaScriptEnvironment() {
        return javaScriptEnvironment;
    }

    /**
     * Matching keys are collected first and removed in a second loop, because removing from a
     * HashMap while iterating its keySet throws ConcurrentModificationException; environments are
     * compared by reference.
     */
    public static void purgeJavaScriptProxyObjectsForJavaScriptEnvironment(JavaScriptEnvironment javaScriptEnvironment) {
        HashMap<String, JavaScriptProxyObject> allJavaScriptProxyObjects = JavaScriptProxyObject.allJavaScriptProxyObjects;
        Logger.debug(TAG, "purgeJavaScriptProxyObjectsForJavaScriptEnvironment before allJavaScriptProxyObjects.size = " + allJavaScriptProxyObjects.size());
        List<String> uuidsToRemove = new ArrayList<>();
        for (String uuid : allJavaScriptProxyObjects.keySet()) {
            JavaScriptProxyObject javaScriptProxyObject = JavaScriptProxyObject.getJavaScriptProxyObject(uuid);
            if (javaScriptProxyObject != null) {
                if (javaScriptProxyObject.javaScriptEnvironment == javaScriptEnvironment) {
                    uuidsToRemove.add(uuid);
                }
            }
        }
        for (String uuid : uuidsToRemove) {
            JavaScriptProxyObject.allJavaScriptProxyObjects.remove(uuid);
        }
        Logger.debug(TAG, "purgeJavaScriptProxyObjectsForJavaScriptEnvironment after allJavaScriptProxyObjects.size = " + JavaScriptProxyObject.allJavaScriptProxyObjects.size());
    }

    // Call javaScriptFunction on the JavaScript object identified by uuid.
    public void callJavaScriptMethod(String javaScriptFunction, Object... arguments) {
        // Example: uuid "u1", function "setZoom" and argument 3 give
        // dorvomex.android.callForNativeApp('u1', 'setZoom', [3]).
        String javaScriptString = String.format("dorvomex.android.callForNativeApp('%s', '%s', [%s])", uuid, javaScriptFunction, serializeArguments(arguments));
        javaScriptEnvironment.executeJavaScriptString(javaScriptString);
    }

    /**
     * The callback registers itself with this proxy as it is built; passing it to
     * callJavaScriptMethod makes serializeArguments emit it as a JavaScript function.
     */
    public JavaScriptCallbackToFakeClosure generateJavaScriptFunctionThatCallsBackToFakeJavaClosure(Object object, Class fakeClosure) {
        return new JavaScriptCallbackToFakeClosure(this, object, fakeClosure);
    }

    private void callJavaScriptConstructor(String javaScriptConstructor, Object... arguments) {
        // The constructor name is inserted without quotes, so JavaScript evaluates it as an
        // expression, while the uuid is inserted as a quoted string.
        String javaScriptString = String.format("dorvomex.android.newInstanceForNativeApp(%s, '%s', [%s])", javaScriptConstructor, uuid, serializeArguments(arguments));
        javaScriptEnvironment.executeJavaScriptString(javaScriptString);
    }

    /**
     * Each argument becomes one JavaScript expression: callback wrappers become function source
     * bound to this proxy's uuid, and anything else becomes Gson JSON, so "a" gives "\"a\"" and
     * null gives null. The pieces are joined with ", " to fill the brackets of an array literal.
     */
    private String serializeArguments(Object... arguments) {
        List<String> serializedArguments = new ArrayList<>();
        Gson gson = new Gson();
        for (Object argument : arguments) {
            if (argument instanceof JavaScriptProxyObject.JavaScriptCallbackToFakeClosure) {
                JavaScriptCallbackToFakeClosure javaScriptCallbackToFakeClosure = (JavaScriptCallbackToFakeClosure) argument;
                String serializedArgument = javaScriptCallbackToFakeClosure.generateJavaScriptCallbackFunction(uuid);
                serializedArguments.add(serializedArgument);
            } else {
                String serializedArgument = gson.toJson(argument);
                serializedArguments.add(serializedArgument);
            }
        }
        return StringUtilities.join(", ", serializedArguments);
    }

    /**
     * Arguments always reach the owner as strings or null, because the custom adapter keeps nested
     * values as JSON text; for example [1,"x",{"a":2}] becomes "1", "x" and {"a":2}. A missing
     * method or any exception thrown by invoke yields null.
     */
    private Object callMethodOnOwner(String methodName, String jsonArgs) {
        Object result = null;
        NonRecursiveStringArrayDeserializer deserializer = new NonRecursiveStringArrayDeserializer();
        Gson gson = new GsonBuilder().registerTypeAdapter(String[].class, deserializer).create();
        Object[] objectArguments = gson.fromJson(jsonArgs, String[].class);
        Method method = findMethodWithSignature(this.owner.getClass(), methodName, objectArguments);
        if (method != null) {
            try {
                // The Object[] is spread across the method's parameters, so its length and element
                // types must fit the matched method.
                result = method.invoke(owner, objectArguments);
            } catch (Exception e) {
                javaScriptEnvironment.error("Calling " + owner.getClass().getName() + "." + methodName + "threw exception: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Matching is by name only, ignores case and argument types, and searches only methods
     * declared on the owner's own class. With overloads, the first one returned by
     * getDeclaredMethods wins, and that order is not defined.
     */
    private Method findMethodWithSignature(Class classToReflectOn, String methodName, Object... arguments) {
        for (Method method : classToReflectOn.getDeclaredMethods()) {
            if ( method.getName ().equalsIgnoreCase ( methodName ) ) {
                return method;
            }
        }
        javaScriptEnvironment.error("Unable to find method " + methodName + " on class " + classToReflectOn.getName());
        return null;
    }

    /**
     * Entry point for a JavaScript call into Java; an unknown uuid only logs an error, and then no
     * returnPendingResult is sent for callbackUuid.
     */
    static void callMethodOnNativeObject(String uuid, String methodName, String callbackUuid, String jsonArgs) {
        Logger.debug(TAG, "allJavaScriptProxyObjects.size = " + allJavaScriptProxyObjects.size());
        JavaScriptProxyObject javaScriptProxyObject = JavaScriptProxyObject.getJavaScriptProxyObject(uuid);
        if (javaScriptProxyObject != null) {
            Object result = javaScriptProxyObject.callMethodOnOwner(methodName, jsonArgs);
            String serializedResult;
            // A String result is passed on as raw text, not JSON-quoted; any other result, null
            // included, goes through serializeArguments. The text then passes through
            // postJavaValue before it is wrapped in single quotes.
            if (result instanceof String) {
                serializedResult = (String) result;
            } else {
                serializedResult = javaScriptProxyObject.serializeArguments(result);
            }
            String javaScriptString = StringUtilities.concatenate("dorvomex.android.returnPendingResult('", callbackUuid, "', '", javaScriptProxyObject.javaScriptEnvironment.postJavaValue(serializedResult), "')");
            javaScriptProxyObject.javaScriptEnvironment.executeJavaScriptString(javaScriptString);
        }
    }

    /**
     * callerUuid selects the proxy and uuid selects one of its registered callbacks.
     */
    static void dispatchCallback(String callerUuid, String uuid, String... jsonArgs) {
        JavaScriptProxyObject javaScriptProxyObject = JavaScriptProxyObject.getJavaScriptProxyObject(callerUuid);
        if (javaScriptProxyObject != null) {
            JavaScriptCallbackToFakeClosure javaScriptCallbackToFakeClosure = javaScriptProxyObject.javaScriptCallbacks.get(uuid);
            javaScriptCallbackToFakeClosure.execute(jsonArgs);
        }
    }

    /**
     * Returns null for an unknown uuid, after logging it.
     */
    static JavaScriptProxyObject getJavaScriptProxyObject(String uuid) {
        JavaScriptProxyObject result = allJavaScriptProxyObjects.get(uuid);
        if (result == null) {
            Logger.error(TAG, "Could not find JavaScriptProxyObject for [" + uuid + "]");
        }
        return result;
    }

    /**
     * These helpers forward to the environment's own log levels.
     */
    private void debug(String message) {
        javaScriptEnvironment.debug(message);
    }

    @SuppressWarnings("unused")
    private void info(String message) {
        javaScriptEnvironment.info(message);
    }

    @SuppressWarnings("unused")
    private void warning(String message) {
        javaScriptEnvironment.warning(message);
    }

    @SuppressWarnings("unused")
    private void error(String message) {
        javaScriptEnvironment.error(message);
    }

    /**
     * Pairs a target object with a class whose single intended method acts as a closure body.
     * Building it registers it on a proxy; generateJavaScriptCallbackFunction yields JavaScript
     * source that calls back; execute turns that call's JSON arguments into typed values and
     * invokes the method.
     */
    public static class JavaScriptCallbackToFakeClosure {

        /**
         * Unique for each instance; used as the key in javaScriptCallbacks and as the second
         * argument of android.dispatchCallback.
         */
        final private String callbackUuid = UUID.randomUUID().toString();

        /**
         * Copies the static template's value as it stands when the instance is initialized.
         */
        final private String callbackJavaScriptTemplate = this.template;
        /**
         * The first %s takes the parent proxy uuid and the second the callback uuid; slice turns
         * the arguments object into a real array.
         */
        static String template = "function() { android.dispatchCallback('%s', '%s', Array.prototype.slice.call(arguments)); }";

        final JavaScriptEnvironment javaScriptEnvironment;
        final Object self;
        final Method fakeClosureMethod;
        final Class[] argumentClasses;

        public JavaScriptCallbackToFakeClosure(JavaScriptProxyObject javaScriptProxyObject, Object object, Class fakeClosure) {
            // callbackUuid is already set here, because field initializers run before the
            // constructor body.
            javaScriptProxyObject.javaScriptCallbacks.put(callbackUuid, this);
            self = object;
            // Takes the first declared method of fakeClosure, so with more than one declared
            // method the choice is not defined; setAccessible lets non-public methods be invoked.
            fakeClosureMethod = fakeClosure.getDeclaredMethods()[0];
            fakeClosureMethod.setAccessible(true);
            argumentClasses = fakeClosureMethod.getParameterTypes();
            javaScriptEnvironment = javaScriptProxyObject.getJavaScriptEnvironment();
        }

        /**
         * Example: parentUuid "p" and callbackUuid "c" give function() {
         * android.dispatchCallback('p', 'c', Array.prototype.slice.call(arguments)); }.
         */
        private String generateJavaScriptCallbackFunction(String parentUuid) {
            return String.format(callbackJavaScriptTemplate, parentUuid, callbackUuid);
        }

        /**
         * Argument i is deserialized into parameter type i. Having fewer JSON arguments than
         * parameters throws an index exception, and extra JSON arguments are ignored. Every
         * Throwable is caught and logged, so nothing propagates back to the dispatcher.
         */
        private void execute(String... jsonArgs) {
            Object[] arguments = new Object[argumentClasses.length];
            try {
                Date startTime = new Date();

                // A fresh Gson is built on each call; interface types such as Venue, Building and
                // POI map to the default implementation deserializers.
                DefaultVenue.DefaultVenueDeserializer defaultVenueDeserializer = new DefaultVenue.DefaultVenueDeserializer(javaScriptEnvironment);
                DefaultBuilding.DefaultBuildingDeserializer defaultBuildingDeserializer = new DefaultBuilding.DefaultBuildingDeserializer();
                DefaultPOI.DefaultPOIDeserializer defaultPOIDeserializer = new DefaultPOI.DefaultPOIDeserializer();
                DefaultVersions.DefaultVersionsDeserializer defaultVersionsDeserializer = new DefaultVersions.DefaultVersionsDeserializer();
                NavigationSegment.NavigationSegmentDeserializer navigationSegmentDeserializer = new NavigationSegment.NavigationSegmentDeserializer();

                Gson gson = new GsonBuilder()
                        .setExclusionStrategies(new MyExclusionStrategy())
                        .registerTypeAdapter(DefaultVenue.class, defaultVenueDeserializer)
                        .registerTypeAdapter(Venue.class, defaultVenueDeserializer)
                        .registerTypeAdapter(DefaultBuilding.class, defaultBuildingDeserializer)
                        .registerTypeAdapter(Building.class, defaultBuildingDeserializer)
                        .registerTypeAdapter(POI.class, defaultPOIDeserializer)
                        .registerTypeAdapter(DefaultPOI.class, defaultPOIDeserializer)
                        .registerTypeAdapter(NavigationSegment.class, navigationSegmentDeserializer)
                        .registerTypeAdapter(Versions.class, defaultVersionsDeserializer)
                        .registerTypeAdapter(JavaScriptMap.class, new JavaScriptMap.JavaScriptMapDeserializer(javaScriptEnvironment))
                        .registerTypeAdapter(JavaScriptMapView.class, new JavaScriptMapView.JavaScriptMapViewDeserializer(javaScriptEnvironment))
                        .create();
                for (int i = 0; i < argumentClasses.length; i++) {
                    arguments[i] = gson.fromJson(jsonArgs[i], argumentClasses[i]);
                }
                // Both timings start from the same startTime: the first covers deserialization
                // only, and the second also includes the invocation.
                javaScriptEnvironment.debug("  " + fakeClosureMethod.getName() + "(" + Arrays.toString(arguments) + ") " + (new Date().getTime() - startTime.getTime()) + " ms");
                fakeClosureMethod.invoke(self, arguments);
                javaScriptEnvironment.debug("  " + fakeClosureMethod.getName() + " took " + (new Date().getTime() - startTime.getTime()) + " ms");
            } catch (Throwable t) {
                // Null checks keep the error message itself from failing.
                String className = self != null ? self.getClass().toString() : "unspecified class";
                String methodName = fakeClosureMethod != null ? fakeClosureMethod.getName() : "unspecified fakeClosureMethod";
                String jsonArgsText = StringUtilities.join(",", Arrays.asList(jsonArgs));
                String argumentClassNames = StringUtilities.join(",", StringUtilities.toStringList(argumentClasses));
                javaScriptEnvironment.error(String.format("Error calling %s.%s expected argumentClasses [%s] got arguments[%s] ", className, methodName, argumentClassNames, jsonArgsText));
                javaScriptEnvironment.error("Stacktrace: " + Log.getStackTraceString(t));
                // For an InvocationTargetException, getCause holds the exception thrown inside the
                // invoked method.
                javaScriptEnvironment.error("Cause (useful for java.lang.reflect.InvocationTargetException): " + Log.getStackTraceString(t.getCause()));
            }
        }

        /**
         * Skips any field named javaScriptProxyObject in any class, whichever way Gson is
         * converting.
         */
        private class MyExclusionStrategy implements ExclusionStrategy {
            @Override
            public boolean shouldSkipClass(Class<?> arg0) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return (f.getName().equals("javaScriptProxyObject"));
            }
        }
    }

    // Reads a JSON array into strings, keeping nested values as their JSON text.
    private class NonRecursiveStringArrayDeserializer extends TypeAdapter<String[]> {

        /**
         * Writing does nothing; callMethodOnOwner only reads with this adapter.
         */
        @Override
        public void write(JsonWriter jsonWriter, String[] valueString) throws IOException {
        }

        @Override
        public String[] read(JsonReader reader) throws IOException {
            // Strings and numbers are read as text, so 2.50 stays "2.50"; null stays null;
            // booleans, arrays and objects take the JsonElement path, so true becomes "true".
            // Input that is not a top-level array makes beginArray throw.
            List<String> results = new ArrayList<>();
            reader.beginArray();
            while (reader.hasNext()) {
                JsonToken token = reader.peek();
                String result;
                if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
                    result = reader.nextString();
                } else if (token == JsonToken.NULL) {
                    reader.nextNull();
                    result = null;
                } else {
                    result = new Gson().getAdapter(JsonElement.class).read(reader).toString();
                }
                results.add(result);
            }
            reader.endArray();
            return results.toArray(new String[0]);
        }
    }

    /**
     * Tag passed to Logger by the static methods.
     */
    private static final String TAG = "JavaScriptProxyObject";

}
