/*
 * Turns user actions and raw events into JSON and sends each one as a call to
 * dorvomex.session.event in a shared JavaScript environment. The submit methods build the object,
 * submitEventObject turns it into a script string, and doWork runs that script. The environment
 * and the ready flag are static state shared by every call, and the environment is fetched on
 * first use.
 */
package com.dorvomex.sdk.internal;

import android.util.Log;

import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironment;
import com.dorvomex.sdk.javascriptintegration.JavaScriptEnvironmentPool;
import com.dorvomex.sdk.maps.model.Position;

import org.json.JSONObject;

public class Session {
    private static final String TAG = "Session";
    private static JavaScriptEnvironment javaScriptEnvironment=null;
    private static boolean initialized=false;

    public static void submitEvent(JSONObject _object) {
        submitEventObject(_object);
    }

    public static void submitUserAction(String _action) {
        JSONObject object = buildObject(_action, null);
        submitEventObject(object);
    }

    public static void submitUserAction(String _action, String... _pairs) {
        JSONObject object = buildObject(_action, _pairs);
        submitEventObject(object);
    }

    /**
     * A null start or end, or a null object from buildObject, throws inside the try; the error is
     * logged and nothing is sent.
     */
    public static void submitUserAction(String _action, String[] _pairs, Position _start, Position _end) {
        try {
            JSONObject object = buildObject(_action, _pairs);
            JSONObject start = new JSONObject();
            start.put("floorId", _start.getFloorId());
            start.put("latitude", _start.getLatLng().getLat());
            start.put("longitude", _start.getLatLng().getLng());

            JSONObject end = new JSONObject();
            end.put("floorId", _end.getFloorId());
            end.put("latitude", _end.getLatLng().getLat());
            end.put("longitude", _end.getLatLng().getLng());
            object.put("start", start);
            object.put("end", end);
            submitEventObject(object);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Pairs are read two at a time as key then value, so ("search", "query", "cafe") gives
     * {"type":"userAction","action":"search","query":"cafe"}. An odd count overruns the array, is
     * logged, and returns null, which submitEventObject then drops.
     */
    private static JSONObject buildObject(String _action, String[] _pairs) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "userAction");
            object.put("action", _action);
            if (null!=_pairs) {
                for (int i=0; i<_pairs.length; i+=2) {
                    object.put(_pairs[i],_pairs[i+1]);
                }
            }
            return object;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    private static void submitEventObject(JSONObject _eventObject) {
        if (null!=_eventObject) {
            doWork(String.format("dorvomex.session.event( %s );", _eventObject.toString()));
        }
    }

    private static void doWork(String javascriptString) {
        // A failed acquire leaves the field null, so the next call tries again.
        if (null==javaScriptEnvironment) {
            javaScriptEnvironment = JavaScriptEnvironmentPool.acquire("Session");
            if (null==javaScriptEnvironment) {
                Log.w(TAG,"Session.doWork() could not acquire a JavaScriptEnvironment so skipping logging of this session");
                return;
            }
        }
        // Until a ready callback sets initialized, each call registers its own listener that
        // carries its own script.
        if (!initialized) {
            javaScriptEnvironment.registerOnReadyListener(new JavaScriptEnvironment.OnReadyListener() {
                @Override
                public void onReady() {
                    initialized = true;
                    javaScriptEnvironment.executeJavaScriptString(javascriptString);
                }
            });
        } else {
            javaScriptEnvironment.executeJavaScriptString(javascriptString);
        }
    }
}
