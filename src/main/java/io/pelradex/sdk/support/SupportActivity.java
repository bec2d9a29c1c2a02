/*
 * Shows a full-screen support page: a WebView fills the space above a thin divider and a dark
 * bottom bar that shows the user ID. onCreate reads an optional page URL and a tags JSON array
 * from the intent extras. It collects device, app and user details into a JSON object, URL-encodes
 * it and appends it as the data query parameter before loading the page. Tapping the ID bar copies
 * the ID to the clipboard. Back presses step through the WebView history before the activity
 * closes.
 */
package io.pelradex.sdk.support;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportActivity extends Activity {

    /**
     * These views are kept as fields so onBackPressed can reach the WebView; all three stay null
     * when onCreate returns early for missing extras.
     */
    WebView webView;
    TextView userIdTV;
    View line;
    /**
     * Used only when the extras carry no webViewUrl.
     */
    String defaultUrl = "https://appsupport.example/hc/en-us";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = this;

        // Without extras the method returns before any view is built or any page is loaded. With
        // extras, a missing webViewUrl falls back to defaultUrl, and a missing tags string leaves
        // tags null.
        Bundle bundle = getIntent().getExtras();
        String webViewUrl = null;
        String tags = null;
        if (bundle != null) {
            webViewUrl = bundle.getString("webViewUrl", null);
            tags = bundle.getString("tags");
        } else {
            return;
        }

        RelativeLayout layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setPadding(0, 0, 0, 0);
        layout.setBackgroundColor(Color.WHITE);

        LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        userIdTV = new TextView(this);
        // The bar is a fixed 200 pixels high and pinned to the parent's bottom; the divider and
        // the WebView stack above it through its generated ID.
        LayoutParams userIdParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 200);
        userIdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        userIdParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        userIdTV.setBackgroundColor(Color.parseColor("#424242"));
        userIdTV.setTextColor(Color.WHITE);
        userIdTV.setText("User ID:\n" + UserIDGenerator.getPelradexUserId(this));
        userIdTV.setPadding(10, 10, 10, 10);
        // The ID has to be generated before the divider's ABOVE rule reads it through getId.
        userIdTV.setId(View.generateViewId());
        userIdTV.setTextIsSelectable(true);
        userIdTV.setGravity(Gravity.CENTER);
        userIdTV.setTypeface(Typeface.SANS_SERIF);
        layout.addView(userIdTV, userIdParams);
        userIdTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies a fresh lookup of the ID rather than the displayed text, which also
                // holds the "User ID:" prefix and a line break.
                ClipData clip = ClipData.newPlainText("Copied Text", UserIDGenerator.getPelradexUserId(context));
                clipboard.setPrimaryClip(clip);
            }
        });

        line = new View(this);
        LayoutParams lineParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        // A 2-pixel black divider sits directly above the ID bar and serves as the WebView's
        // anchor.
        lineParams.addRule(RelativeLayout.ABOVE, userIdTV.getId());
        line.setBackgroundColor(Color.BLACK);
        line.setId(View.generateViewId());
        layout.addView(line, lineParams);

        webView = new WebView(this);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        });
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring above the divider keeps the page from covering the bar; the MATCH_PARENT
        // height then fills only the space that remains.
        webParams.addRule(RelativeLayout.ABOVE, line.getId());
        webView.setLayoutParams(webParams);
        webView.clearCache(true);
        webView.clearHistory();

        // JavaScript is switched on so the support page's scripts run, and those scripts may open
        // windows without a user gesture.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        layout.addView(webView, webParams);

        // adding parameters
        JSONObject params = new JSONObject();
        // All keys are put inside one try block. A JSONException, such as one from a malformed
        // tags string, keeps only the keys put before it, and the page still loads with that
        // partial object.
        try {
            params.put("platform", "android");
            params.put("osVersion", Build.VERSION.RELEASE);
            params.put("deviceModel", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("bundleId", PelradexSDK.getInstance(context).getApplicationPackageName());

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                params.put("appVersion", pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                params.put("appVersion", "unknown");
                e.printStackTrace();
            }
            params.put("uid", PelradexSDK.getInstance(context).getPelradexUID());
            params.put("deviceId", UserIDGenerator.getUniqueDeviceId(context));

            // Configuration.getLocales exists from API 24 (N), where the first entry is the
            // primary locale; older versions read the single deprecated locale field.
            Locale current;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                current = getResources().getConfiguration().getLocales().get(0);
            } else {
                current = context.getResources().getConfiguration().locale;
            }

            // Locale.toString gives the language and region joined by an underscore, for example
            // "en_US".
            params.put("locale", current.toString());
            JSONArray tagsJson = new JSONArray();
            // The tags extra must be a JSON array string, such as ["vip","beta"]. When tags is
            // null an empty array is sent.
            if (tags != null) {
                tagsJson = new JSONArray(tags);
            }
            params.put("tags", tagsJson);


        } catch (JSONException e) {
            LoggingUtil.e("Could not parse url parameters for Support WebView, opening webview with empty parameters.");
        }


        // This stays empty if encoding fails, so the URL ends in a bare "?data=".
        String enc = "";
        try {
            enc = URLEncoder.encode(params.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LoggingUtil.e("Could not encode url parameters for Support WebView, opening webview with empty parameters.");
        }

        String url = webViewUrl != null ? webViewUrl : defaultUrl;
        // Example: with no webViewUrl and params {"platform":"android"}, the URL is defaultUrl +
        // "?data=%7B%22platform%22%3A%22android%22%7D". A webViewUrl that already has a query
        // string still gets "?" appended.
        String finalUrl = url + "?data=" + enc;

        LoggingUtil.v("Opening url: " + finalUrl);


        webView.loadUrl(finalUrl);
        webView.setBackgroundColor(Color.TRANSPARENT);
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(layout, layoutParams);
    }

    @Override
    public void onBackPressed() {
        // Back steps through pages inside the WebView first and closes the activity when there is
        // no WebView, or no WebView history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
