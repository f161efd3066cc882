// Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge):
// the Robolectric WebView shadow that hands the bridge object, page loads and evaluated scripts of
// each WebView to its VenueMapPage. Registered with @Config(shadows = ShadowVenueMapWebView.class).
package com.briviza.stubs.venuemap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Stand-in for the venue map's JavaScript side (the renderer behind the SDK's WebView bridge),
 * hooked into Robolectric's WebView: register it with @Config(shadows = ShadowVenueMapWebView.class).
 * Each WebView gets a {@link VenueMapPage}; the bridge object added as "android", the page URLs it
 * loads and the scripts evaluated on it (evaluateJavascript or loadUrl("javascript:…")) go to that
 * page, which answers as the SDK's page would. Robolectric's own WebView records are kept.
 */
@Implements(value = WebView.class)
public class ShadowVenueMapWebView extends ShadowWebView {

    @RealObject
    private WebView realWebView;

    private VenueMapPage page;

    /** The page of a WebView. */
    public static VenueMapPage pageOf(WebView webView) {
        return ((ShadowVenueMapWebView) Shadow.extract(webView)).page();
    }

    private VenueMapPage page() {
        if (page == null) {
            page = new VenueMapPage(realWebView);
        }
        return page;
    }

    @Resetter
    public static void resetPages() {
        ShadowWebView.reset();
        VenueMapPage.reset();
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        page().addJavascriptInterface(object, name);
    }

    /** loadUrl(url) comes here too. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        open(url);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        page().load(baseUrl);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String result = page().evaluate(script);
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(result);
                }
            }
        });
    }

    private void open(final String url) {
        if (url != null && url.startsWith("javascript:")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    page().evaluate(url.substring("javascript:".length()));
                }
            });
        } else {
            page().load(url);
        }
    }
}
