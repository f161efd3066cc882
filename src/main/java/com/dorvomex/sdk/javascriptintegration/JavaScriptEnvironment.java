/*
 * Hosts a hidden WebView that loads the SDK page and acts as a two-way bridge. The instance is
 * exposed to page scripts as "android", so scripts can read configuration, fetch and delete string
 * values posted from Java, signal readiness, and forward callbacks and method calls to
 * JavaScriptProxyObject on the main thread. Java code runs scripts through
 * executeJavaScriptString, which always posts evaluation to the main looper. Listeners registered
 * before the page calls ready() are queued and run 100 ms after it; later ones run at once. Page
 * console output is routed into Logger at a matching level.
 */
package com.dorvomex.sdk.javascriptintegration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.dorvomex.sdk.configuration.Configuration;
import com.dorvomex.sdk.configuration.Logger;
import com.dorvomex.sdk.internal.Util;
import com.dorvomex.sdk.utility.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptEnvironment
{
    static final String TAG = JavaScriptEnvironment.class.getSimpleName();

    /**
     * Main-thread handler shared by all instances; WebView calls and bridge-triggered work are
     * posted here because JavascriptInterface methods are invoked on a WebView background thread,
     * not the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    static final boolean reduceStringUsage = true;

    private WebView webView;

    private String name;

    /**
     * Set only by ready() and guarded with onReadyListeners by this object's monitor, so a
     * listener is either queued before ready() drains the list or run directly after.
     */
    private boolean ready = false;
    private final ArrayList<OnReadyListener> onReadyListeners = new ArrayList<>();

    /**
     * Never changed in this class, so the cache mode resolves to LOAD_NO_CACHE and the SDK URL
     * always gets a random query parameter.
     */
    private boolean cache = false;

    // Need a package private reference to applicationContext to satisfy JavaScriptEnvironmentPool.releaseJavaScriptEnvironment being able to
    // identify environment's applicationContext (the one its using) to then be able to release to the correct
    // pool (which is manged by applicationContext).
    final Context applicationContext;

    /**
     * Synchronized because postJavaValue runs on the caller's thread while javaValue and
     * deleteJavaValue are called from the bridge thread.
     */
    Map<String, String> javaValues = Collections.synchronizedMap(new HashMap<String, String>());

    public interface OnReadyListener
    {
        void onReady();
    }

    /**
     * The page starts loading during construction; readiness is reported later by the page through
     * ready().
     */
    JavaScriptEnvironment(Context applicationContext, String name)
    {
        this.name = name;
        this.applicationContext = applicationContext;
        initializeWebView(applicationContext);
    }

    /**
     * Used by the pool to relabel a reused environment; the name tags every log line this
     * environment writes.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public WebView getWebView()
    {
        return webView;
    }

    private void initializeWebView(Context context)
    {
        webView = Util.safelyInstantiateWebView(context);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // setAllowUniversalAccessFromFileURLs exists from API 16 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 16)
        {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportZoom(false);

        // Disable various types of scrolling.
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);

        webView.setInitialScale(100);

        addJellyBeanSettings(webView.getSettings());
        addKitKatSettings(context);

        // With cache false this is LOAD_NO_CACHE.
        webView.getSettings().setCacheMode(cache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        // Routes page console output into Logger under this environment's name; returning true
        // marks each message as handled.
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                // Messages of the form "<time> <LEVEL> - <text>" are logged at their own level.
                Pattern pattern = Pattern.compile("^([0-9:]+) (DEBUG|INFO|WARNING|ERROR) +- (.*)$");
                // Example: "12:30:01 WARNING - token expired" matches, giving group 2 "WARNING"
                // and group 3 "token expired", logged through Logger.warning.
                Matcher matcher = pattern.matcher(consoleMessage.message());

                if (matcher.find())
                {
                    String debugLevel = matcher.group(2);
                    String message = matcher.group(3);

                    if (debugLevel.equalsIgnoreCase("DEBUG"))
                    {
                        Logger.debug(getName(), message);
                    }
                    else if (debugLevel.equalsIgnoreCase("INFO"))
                    {
                        Logger.info(getName(), message);
                    }
                    else if (debugLevel.equalsIgnoreCase("WARNING"))
                    {
                        Logger.warning(getName(), message);
                    }
                    else
                    {
                        // Only ERROR reaches here, since the pattern admits just four levels.
                        Logger.error(getName(), message);
                    }

                    return true;
                }

                // Unformatted messages fall back to the console's own level: DEBUG, LOG and TIP
                // map to debug, WARNING to warning, and any other level is logged as an error with
                // its source and line appended.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG)
                {
                    Logger.debug(getName(), consoleMessage.message());
                }
                else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.LOG)
                {
                    Logger.debug(getName(), consoleMessage.message());
                }
                else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.TIP)
                {
                    Logger.debug(getName(), consoleMessage.message());
                }
                else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING)
                {
                    Logger.warning(getName(), consoleMessage.message());
                }
                else
                {
                    Logger.error(getName(), consoleMessage.message() + " " + consoleMessage.sourceId() + ": " + consoleMessage.lineNumber());
                }

                return true;
            }
        });

        // Exposes every @JavascriptInterface method of this instance to page scripts as
        // window.android; it must come before loadUrl, because an interface is injected only on
        // the next page load.
        webView.addJavascriptInterface(this, "android");

        // Example: an SDK URL U becomes U?s=<random UUID>, so each environment fetches a fresh
        // copy of the page.
        String urlToLoad = (cache ? Configuration.shared.getSdkUrl() : String.format("%s?s=%s", Configuration.shared.getSdkUrl(), UUID.randomUUID()));
        webView.loadUrl(urlToLoad);
    }

    private void addJellyBeanSettings(WebSettings settings)
    {
        // Returns on API 16 and below, so file access from file URLs is enabled only from API 17
        // up.
        if (Build.VERSION.SDK_INT <= 16)
        {
            return;
        }

        settings.setAllowFileAccessFromFileURLs(true);
    }

    private void addKitKatSettings(Context context)
    {
        if (Build.VERSION.SDK_INT < 19)
        {
            return;
        }

        // Remote WebView debugging is turned on only for debuggable builds; the setting is static
        // and applies to every WebView in the process.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Stores a string under a fresh unique name and returns that name, which scripts pass to
     * javaValue to read it. Hyphens become underscores, so "javaValue_" plus the UUID stays a
     * valid JavaScript identifier.
     */
    public String postJavaValue(String javaValue)
    {
        String name = "javaValue_" + UUID.randomUUID().toString().replace("-", "_");
        javaValues.put(name, javaValue);
        return name;
    }

    public static class JavaValue
    {
        public String name;
        public String value;

        public JavaValue(String value)
        {
            name = ("javaValue_" + UUID.randomUUID().toString().replace("-", "_"));
            this.value = value;
        }

        @JavascriptInterface
        public String toString()
        {
            return value;
        }
    }

    /**
     * Within this class, entries leave javaValues only through this call.
     */
    @JavascriptInterface
    public void deleteJavaValue(String name)
    {
        javaValues.remove(name);
    }

    @JavascriptInterface
    public String javaValue(String name)
    {
        // Returns null for an unknown or already deleted name.
        return javaValues.get(name);
    }

    public void executeJavaScriptString(String javaScript)
    {
        final String ellipsedJavaScript = StringUtilities.ellipse(javaScript, 1000);
        // Calls into the native app are prefixed with the name of the called method.
        String brieferJavaScript = javaScript.startsWith("dorvomex.android.callForNativeApp")
                ? javaScript.split(",")[1] + ": " + ellipsedJavaScript
                : ellipsedJavaScript;
        // Example: for "dorvomex.android.callForNativeApp(id, 'open', x)", split on commas gives "
        // 'open'" as element 1. After trimming and collapsing whitespace runs, the log reads
        // "calling: 'open': " followed by the script ellipsed to 1000.
        executeJavaScriptString(javaScript, "calling: " + brieferJavaScript.trim().replaceAll("\\s+", " "));
    }

    /**
     * Only the short form is logged. The full script is evaluated later on the main thread and is
     * dropped if close() has already nulled webView.
     */
    private void executeJavaScriptString(final String fullJavaScript, String brieferJavaScript)
    {
        Logger.debug("executeJavaScriptString: " + brieferJavaScript);

        HANDLER.post(new Runnable()
        {
            public void run()
            {
                if (webView != null)
                {
                    // evaluateJavascript exists from API 19 and reports the script's result, which
                    // is only logged; older devices run the script as a javascript: URL with no
                    // result.
                    if (Build.VERSION.SDK_INT >= 19)
                    {
                        webView.evaluateJavascript(fullJavaScript, new ValueCallback<String>()
                        {
                            @Override
                            public void onReceiveValue(String s)
                            {
                                Logger.debug(getName(), 8L, "executeJavaScriptString retVal: " + s);
                            }
                        });
                    }
                    else {
                        webView.loadUrl("javascript:" + fullJavaScript);
                    }
                }
            }
        });
    }

    /**
     * Pushes the native log level into the JS SDK; called from ready() so the page gets it once it
     * reports itself loaded.
     */
    private void setLogLevel(long level)
    {
        executeJavaScriptString(String.format(Locale.US, "dorvomex.setLogLevel(%d)", level));
    }

    /**
     * If ready() has already run, the listener runs synchronously on the caller's thread;
     * otherwise it is queued for ready() to schedule on the main thread.
     */
    public synchronized void registerOnReadyListener(OnReadyListener onReadyListener)
    {
        if (ready)
        {
            onReadyListener.onReady();
        }
        else
        {
            onReadyListeners.add(onReadyListener);
        }
    }

    /**
     * Called by the page on a bridge thread. It sets the flag, sends the log level, then posts
     * each queued listener to the main thread 100 ms later and empties the queue. A repeat call
     * resends the log level but finds an empty queue.
     */
    @JavascriptInterface
    public synchronized void ready()
    {
        ready = true;

        setLogLevel(Logger.shared.getLogLevel());

        for (final OnReadyListener onReadyListener : onReadyListeners)
        {
            HANDLER.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onReadyListener.onReady();
                }
            }, 100);
        }
        onReadyListeners.clear();
    }

    /**
     * Serializes Configuration.shared with Gson so the page receives its settings as a JSON
     * string.
     */
    @JavascriptInterface
    public String configurationParameters()
    {
        String configurationParameters = new Gson().toJson(Configuration.shared);
        Logger.debug(getName(), "configurationParameters passed to JS-SDK: " + configurationParameters);
        return configurationParameters;
    }

    /**
     * Bridge calls arrive off the main thread, so the dispatch to JavaScriptProxyObject is posted
     * to HANDLER.
     */
    @JavascriptInterface
    public void dispatchCallback(final String objectUuid, final String callbackUuid, final String... args)
    {
        HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                JavaScriptProxyObject.dispatchCallback(objectUuid, callbackUuid, args);
            }
        });
    }

    @JavascriptInterface
    public void callFunction(String uuid, String encodedArgs)
    {
        Logger.error("JavaScript called dorvomex.android.callFunction");
    }

    /**
     * Lets the page invoke a method on a native object by uuid; the callback name, callback id and
     * encoded arguments are passed untouched to JavaScriptProxyObject on the main thread.
     */
    @JavascriptInterface
    public void callMethodOnNativeObject(final String uuid, final String javaScriptCallbackName, final String javaScriptCallbackUuid, final String encodedArgs)
    {
        HANDLER.post(new Runnable()
        {
            @Override
            public void run()
            {
                JavaScriptProxyObject.callMethodOnNativeObject(uuid, javaScriptCallbackName, javaScriptCallbackUuid, encodedArgs);
            }
        });
    }

    public String getName()
    {
        return name;
    }

    /**
     * Package-private logging helpers that tag messages with this environment's name.
     */
    void debug(String message)
    {
        Logger.debug(getName(), message);
    }

    void info(String message)
    {
        Logger.info(getName(), message);
    }

    void warning(String message)
    {
        Logger.warning(getName(), message);
    }

    void error(String message)
    {
        Logger.error(getName(), message);
    }

    /**
     * Detaches the WebView from any parent before destroying it; afterwards webView is null, so
     * scripts still queued are skipped and getWebView returns null.
     */
    void close()
    {
        if (webView.getParent() != null)
        {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
