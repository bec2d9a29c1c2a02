package io.pelradex.sdk.google.dynamiclinks;

import android.net.Uri;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkCallbacks {

    private OnDeepLinkListener deepLinkListener = null;

    public DeepLinkCallbacks(){}

    public DeepLinkCallbacks(OnDeepLinkListener eventListener) {
        this.deepLinkListener = eventListener;
    }

    /**
     * The payload query parameter, which getQueryParameter has already URL-decoded, is parsed as
     * JSON; if it is absent or not valid JSON the payload is sent as null while the raw url is
     * still delivered.
     */
    public void deepLinkReceived(String url) {
        String payload = Uri.parse(url).getQueryParameter("payload");

        JSONObject payloadJson = null;

        if (payload != null) {
            try {
                payloadJson = new JSONObject(payload);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject responseObject = new JSONObject();

        try {
            responseObject.put("url", url);
            responseObject.put("payload", payloadJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A registered listener takes precedence; Unity only receives the message when no listener
        // was given.
        if(deepLinkListener != null)
            deepLinkListener.onDeepLinkReceived(url, payloadJson);
        else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "DeepLinkReceived", responseObject.toString());
            } catch (java.lang.NoClassDefFoundError e) {
                LoggingUtil.v("Tried to send information to Unity but UnityPlayer could not be found (NoClassDefFoundError). This can happen by design and is not necessarily a problem.");
            }
        }
    }

}
