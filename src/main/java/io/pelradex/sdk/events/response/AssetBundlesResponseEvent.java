/*
 * Parses the asset bundle list from a request response and hands it to AssetBundlesManager. The
 * constructor turns each element of assetBundles into an AssetBundle with Gson and copies the
 * source event's name, type, action and message. processData then passes the list to
 * processAssetBundles. For a request action that list is null when the reply had no assetBundles
 * field or parsing failed.
 */
package io.pelradex.sdk.events.response;

import android.content.Context;

import com.google.gson.Gson;

import io.pelradex.sdk.assetbundles.AssetBundlesManager;
import io.pelradex.sdk.models.assetbundles.AssetBundle;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class AssetBundlesResponseEvent extends ResponseEvent {
    private ArrayList<AssetBundle> assetBundles = null;

    AssetBundlesResponseEvent(ResponseEvent responseEvent) {
        // Logged before parsing, so the reply shows up in the log even when parsing fails.
        LoggingUtil.d("Received Asset Bundles Data: " + responseEvent.toJSONString(false));

        try {
            Gson gson = new Gson();
            // Matched as in processData, ignoring case and surrounding whitespace.
            if (responseEvent.getAction().toLowerCase().trim().equals("request")) {
                if (responseEvent.responseData.has("assetBundles")) {
                    // An empty JSON array gives an empty list, unlike the null that remains when
                    // the field is missing.
                    assetBundles = new ArrayList<>();
                    JSONArray assetBundlesArray = responseEvent.responseData.getJSONArray("assetBundles");
                    for (int i = 0; i < assetBundlesArray.length(); i++) {
                        AssetBundle assetBundle = gson.fromJson(assetBundlesArray.getJSONObject(i).toString(), AssetBundle.class);
                        assetBundles.add(assetBundle);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A malformed reply counts as no bundles, not as a part of them.
            assetBundles = null;
        }
        // Copied even after a parse failure, so processData finds the action.
        setName(responseEvent.getName());
        setType(responseEvent.getType());
        setAction(responseEvent.getAction());
        setMessage(responseEvent.getMessage());
        // Unlike the advertisement response, ids are not copied here.
        responseData = responseEvent.responseData;
    }

    @Override
    public void processData(Context context) {
        LoggingUtil.d("Processing data for AssetBundlesResponseEvent");
        if (getAction().toLowerCase().trim().equals("request")) {
            AssetBundlesManager assetBundlesManager = AssetBundlesManager.getInstance(context);
            assetBundlesManager.processAssetBundles(assetBundles);
        }
    }

    public ArrayList<AssetBundle> getAssetBundles() {
        return assetBundles;
    }
}
