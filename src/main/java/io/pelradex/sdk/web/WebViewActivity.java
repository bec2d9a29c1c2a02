package io.pelradex.sdk.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONObject;

/**
 * Shows the page named by the "webViewUrl" extra (splash screens). The page gets "javascriptBridge"
 * to talk to the SDK; once loaded it receives the "eventData" extra as a message named by
 * "eventName".
 */
public class WebViewActivity extends Activity {

    private static WebViewActivity activity;

    public JavascriptBridge javascriptBridge;

    private WebView webView;

    /**
     * The open web view, or null when none is open.
     */
    public static WebViewActivity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        final String eventName = getIntent().getStringExtra("eventName");
        final String eventData = getIntent().getStringExtra("eventData");

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        javascriptBridge = new JavascriptBridge();
        webView.addJavascriptInterface(javascriptBridge, "javascriptBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (eventName != null && eventData != null) {
                    javascriptBridge.nativeMessage(eventName, eventData);
                }
            }
        });
        setContentView(webView);

        String url = getIntent().getStringExtra("webViewUrl");
        LoggingUtil.v("Opening url: " + url);
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    public class JavascriptBridge {

        /**
         * Passes a message to the page as nativeMessage(name, json), both as strings, on the UI
         * thread.
         */
        @JavascriptInterface
        public void nativeMessage(String name, String json) {
            final String script = "nativeMessage(" + JSONObject.quote(name) + ", " + JSONObject.quote(json) + ")";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }

        /**
         * A message from the page: "close" closes the web view; the others are only logged.
         */
        @JavascriptInterface
        public void postMessage(String name, String json) {
            LoggingUtil.d("Web view message: " + name + " " + json);
            if ("close".equals(name)) {
                finish();
            }
        }
    }
}
