/*
 * Turns incoming deep links from Firebase Dynamic Links or Adjust into SDK actions. Both request
 * methods extract a link string and hand it to processDeepLink. processDeepLink tracks a
 * deepLinkClicked event and then either records an attribution event or, for other links, delivers
 * a reward token, a splash screen request and the raw link to the SDK's callbacks. The static
 * processedDeepLinkUrl is shared by all callers and drops a link identical to the one handled just
 * before it.
 */
package io.pelradex.sdk.google.dynamiclinks;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class DeepLinkManager {

    /**
     * Last link handed to processDeepLink. It is static, so it lives for the process, and it holds
     * only the most recent link, not a history.
     */
    public static String processedDeepLinkUrl;
    /**
     * Source tag passed along with reward tokens that came from a deep link.
     */
    public static final String DeepLink = "deeplink";

    public static void requestFirebaseDynamicLinkApi(final Context context) {
        LoggingUtil.v("Called requestFirebaseDynamicLinkApi(GoogleApiManager googleApiManager, final Context context)");

        try {
            // The context must be an Activity, because it supplies the launch intent and scopes
            // both listeners to that Activity's lifecycle; any other context raises
            // ClassCastException, which is caught below.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(((Activity) context).getIntent())
                    .addOnSuccessListener((Activity) context, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData dynamicLinkData) {
                            LoggingUtil.v("Called onResult(@NonNull AppInviteInvitationResult result)");

                            if(dynamicLinkData != null) {

                                String deepLink = dynamicLinkData.getLink().toString();
                                LoggingUtil.d("Deep Link found from Firebase: " + deepLink);
                                processDeepLink(context, deepLink);
                            } else {
                                LoggingUtil.d("No deep link found for Firebase!");
                            }
                        }

                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // A failed lookup is logged the same way as a missing link, and
                            // nothing is delivered.
                            LoggingUtil.d("No deep link found for Firebase!");

                        }
                    });
        } catch (NullPointerException | IllegalStateException | ClassCastException e) {
            LoggingUtil.w("Error processing the Deeplink request! Context not of type Activity");
        }
    }

    public static void requestAdjustDynamicLink(final Context context, Uri deepLink) {
        LoggingUtil.v("Called requestAdjustDynamicLink(Context context, Uri deepLink)");

            if (deepLink != null) {

                if (deepLink.toString().matches("^(?!http|https).*://.*")) {
                    LoggingUtil.d("Deep Link found from Adjust: " + deepLink.toString());
                    processDeepLink(context, deepLink.toString());
                    // Adjust is told about the link only after the SDK has handled it.
                    Adjust.appWillOpenUrl(deepLink, context);
                }
            } else {
                LoggingUtil.d("No deep link found for Adjust!");
            }
    }

    public static void processDeepLink(Context context, String deepLinkUrl) {

        // A link equal to the previous one is dropped, so the sequence A, A, B, A processes A,
        // then B, then A.
        if (processedDeepLinkUrl != null && processedDeepLinkUrl.equals(deepLinkUrl)) {
            return;
        }
        processedDeepLinkUrl = deepLinkUrl;

        Event deepLinkEvent = new Event(context);

        deepLinkEvent.setName("deepLinkClicked");
        deepLinkEvent.addCustomData("deepLink", deepLinkUrl);
        PelradexSDK.getInstance(context).trackEvent(deepLinkEvent, null);

        Uri deepUrl = Uri.parse(deepLinkUrl);
        String deepLinkType = deepUrl.getQueryParameter("type");
        // A type parameter switches to attribution handling. A type other than attribution does
        // nothing further, and neither case reaches the reward, splash screen or link callbacks.
        if (deepLinkType != null) {
            if (deepLinkType.equals("attribution")) {

                Event attributionEvent = new Event(context);

                attributionEvent.setName("attribution");

                Set<String> parameterNames = deepUrl.getQueryParameterNames();

                for (String parameterName : parameterNames) {
                    // Every query parameter, including type itself, becomes custom data; for a
                    // repeated name, getQueryParameter gives only the first value.
                    attributionEvent.addCustomData(parameterName, deepUrl.getQueryParameter(parameterName));
                }

                PelradexSDK.getInstance(context).trackEvent(attributionEvent, null);
            }

        } else {

            String token = deepUrl.getQueryParameter("token");
            String decodedReward = deepUrl.getQueryParameter("reward");

            if(token != null) {

                JSONArray rewards = new JSONArray();

                if(decodedReward != null) {

                    try {
                        // A string id on each reward object is renamed to externalId, so
                        // {"id":"gem"} becomes {"externalId":"gem"}; a non-string id is left as
                        // id.
                        rewards = new JSONArray(decodedReward);

                        for(int i=0; i< rewards.length(); i++) {

                            if (rewards.getJSONObject(i).has("id")) {
                                if(rewards.getJSONObject(i).get("id") instanceof String) {
                                    rewards.getJSONObject(i).put("externalId", rewards.getJSONObject(i).get("id"));
                                    rewards.getJSONObject(i).remove("id");
                                }
                            } else {
                                LoggingUtil.d("Deep Link Reward Id not found. Make sure the deep link is in the correct format.");
                            }
                        }
                    } catch (JSONException e) {
                        // If parsing fails, the empty array is kept. If an element is not an
                        // object, the parsed array is kept with the earlier elements already
                        // converted. The token is delivered in both cases.
                        LoggingUtil.e("Deep Link Reward parameter could not be retrieved! Not a valid JSON format!");
                    }
                }

                PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenReceived(token, rewards, DeepLink);

                LoggingUtil.d("Values for link: token = " + token + ", reward = " + decodedReward);
            } else {
                LoggingUtil.d("No reward attached to link");
            }

            String splashscreen = deepUrl.getQueryParameter("splashscreen");

            if(splashscreen != null) {
                LoggingUtil.d("Requesting splash screen from deeplink: " + splashscreen);
                PelradexSDK.getInstance(context).requestSplashScreen(splashscreen);
            }

            // processedDeepLinkUrl equals deepLinkUrl here, since it was set at the start of the
            // method.
            PelradexSDK.getInstance(context).getDeepLinkCallbacks().deepLinkReceived(processedDeepLinkUrl);
        }

    }

}
