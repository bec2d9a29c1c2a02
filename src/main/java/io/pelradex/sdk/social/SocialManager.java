/*
 * Runs the social login flow. userLogin, userLogout and userPlayAsGuest send SocialLoginEvent
 * records through trackEvent, and the process methods turn server replies into changes to the
 * stored token, user id and generated UUID before they report to the social callbacks. The one
 * shared instance holds the current social id and provider, the newUid waiting to be applied after
 * a global logout, and an unauthorized flag that limits authentication errors to one report until
 * a login, registration or guest session clears it. A global logout happens in two steps:
 * userLogout sends the event and keeps newUid, then processUserLogout applies it. The three
 * request methods and showUnauthorizedDialog return early when the socialLogin feature is
 * disabled.
 */
package io.pelradex.sdk.social;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.R;
import io.pelradex.sdk.events.internal.SocialLoginEvent;
import io.pelradex.sdk.models.social.SocialLogin;
import io.pelradex.sdk.utils.dialog.MaterialDialog;
import io.pelradex.sdk.utils.dialog.MaterialStyledDialog;
import io.pelradex.sdk.utils.dialog.internal.DialogAction;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialManager {
    private static final Object lock = new Object();
    public static final String FEATURE_NAME = "socialLogin";

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile SocialManager mInstance = null;

    private Context context;
    private String socialProvider;
    private String socialId;
    /**
     * Set by userLogout. After a global logout it stays set until processUserLogout applies it as
     * the local UUID and clears it.
     */
    private String newUid;
    /**
     * processUnauthorizedResponse sets this flag. A successful register or login and
     * userPlayAsGuest clear it.
     */
    private boolean unauthorized;

    public static String Facebook = "facebook";
    public static String GooglePlayGames = "google_play_games";
    public static String GameCenter = "game_center";

    private SocialManager(Context context){
        this.context = context;
    }

    /**
     * Only the Context passed on the first call is kept. Later contexts are ignored until
     * resetSocialManager drops the instance.
     */
    public static SocialManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (lock){
                if (mInstance == null)
                    mInstance = new SocialManager(context);
            }
        }
        return mInstance;
    }

    public void userLogin(String socialId, String socialProvider, String socialToken, String socialValidationData){

        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserLogin();
        event.addCustomData("socialId", socialId);
        // The provider is sent lowercased, whatever case the caller used.
        event.addCustomData("socialProvider", socialProvider.toLowerCase());
        event.addCustomData("socialToken", socialToken);
        try {
            // Both null and the literal text "null" skip the field. Text that is not a JSON object
            // is logged, and the event is still sent without validation data.
            if(socialValidationData != null && !socialValidationData.equals("null"))
                event.addCustomData("socialValidationData", new JSONObject(socialValidationData));
        } catch (JSONException e) {
            LoggingUtil.w("userLogin: " + e.getMessage() + " Stack trace: ");
            e.printStackTrace();
        }

        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * The response counts as valid only when uid, spilToken, socialProvider and socialId are all
     * non-null. Unlike processUserLogin, the returned uid is not compared with the local one, so
     * LoginSuccessful always gets requiresRequest false.
     */
    public void processUserRegister(String responseData) {
        //Parse the response
        if(responseData == null){
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        // Gson returns null for empty input, which counts as a server error.
        SocialLogin socialLogin = PelradexSDK.getInstance(context).getGson().fromJson(responseData, SocialLogin.class);
        if(socialLogin != null && socialLogin.getUid() != null && socialLogin.getSpilToken() != null && socialLogin.getSocialProvider() != null && socialLogin.getSocialId() != null){
            String spilToken = socialLogin.getSpilToken();
            String socialProvider = socialLogin.getSocialProvider();
            String socialId = socialLogin.getSocialId();

            // The token and user id are stored before the callback runs, so a listener that reads
            // them sees the new session.
            PelradexSDK.getInstance(context).setPelradexToken(spilToken);
            this.socialId = socialId;
            this.socialProvider = socialProvider;
            PelradexSDK.getInstance(context).setUserId(socialProvider, socialId);
            // Clearing the flag lets a later unauthorized response be reported again.
            unauthorized = false;

            //Notify callback of result
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(false, socialProvider, socialId, false);
        }else{
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
        }
    }

    /**
     * The same four fields are required as in processUserRegister. In addition, the server's uid
     * replaces the local UUID when they differ.
     */
    public void processUserLogin(String responseData) {
        //Parse the response
        if(responseData == null){
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            return;
        }

        SocialLogin socialLogin = PelradexSDK.getInstance(context).getGson().fromJson(responseData, SocialLogin.class);
        if(socialLogin != null && socialLogin.getUid() != null && socialLogin.getSpilToken() != null && socialLogin.getSocialProvider() != null && socialLogin.getSocialId() != null){
            String uid = socialLogin.getUid();
            String spilToken = socialLogin.getSpilToken();
            String socialProvider = socialLogin.getSocialProvider();
            String socialId = socialLogin.getSocialId();

            boolean requiresRequest = false;
            //If the returned uid differs from the current one, adopt it and flag that data must be requested again
            if(!UserIDGenerator.getPelradexUserId(context).equals(uid)){
                requiresRequest = true;
                UserIDGenerator.manualUUIDGeneration(context, uid);
            }

            PelradexSDK.getInstance(context).setPelradexToken(spilToken);
            this.socialId = socialId;
            this.socialProvider = socialProvider;
            PelradexSDK.getInstance(context).setUserId(socialProvider, socialId);
            unauthorized = false;

            //Notify callback of result
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(requiresRequest, socialProvider, socialId, false);
        }else{
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
        }
    }

    /**
     * Turns the authError code of a failed login into an ErrorCodes value for LoginFailed. A
     * missing authError or an unlisted code becomes PelradexLoginServerError.
     */
    public void processUserLoginError(String responseData){
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if(jsonObject.has("authError")){
                // getInt throws JSONException when authError is not numeric, which sends control
                // to the catch block below.
                switch (jsonObject.getInt("authError")){
                    case 1 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.InvalidSpilTokenError);
                        break;
                    case 3 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.InvalidSocialTokenError);
                        break;
                    case 4 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.UserAlreadyLinkedError);
                        break;
                    case 5 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.SocialIdAlreadyLinkedError);
                        break;
                    default:
                        PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
                        break;
                }
            }else{
                PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
            }

        }catch (JSONException e){
            e.printStackTrace();
            // The user id is cleared only when the body cannot be parsed. The mapped error codes
            // leave it unchanged.
            PelradexSDK.getInstance(context).setUserId(null, null);
            PelradexSDK.getInstance(context).getSocialCallbacks().LoginFailed(ErrorCodes.PelradexLoginServerError);
        }
    }

    /**
     * With global false the local session is reset at once. With global true only the event is
     * sent, and the reset waits for processUserLogout.
     */
    public void userLogout(boolean global) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        //Send Event
        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserLogout();
        // The same random id travels in the event and then becomes the local UUID, either just
        // below or in processUserLogout.
        newUid = UUID.randomUUID().toString();
        event.addCustomData("global", global);
        event.addCustomData("newUid", newUid);
        PelradexSDK.getInstance(context).trackEvent(event, null);

        if(!global){
            PelradexSDK.getInstance(context).setUserId(null, null);
            UserIDGenerator.manualUUIDGeneration(context, newUid);
            // newUid is cleared after use so a later processUserLogout does not reuse it.
            newUid = null;
            PelradexSDK.getInstance(context).setPelradexToken(null);
            PelradexSDK.getInstance(context).getSocialCallbacks().LogoutSuccessful();
        }
    }

    /**
     * Uses the newUid left by an earlier userLogout(true), then clears it. The steps match the
     * local branch of userLogout: drop the user id, switch the UUID, drop the token, notify.
     */
    public void processUserLogout() {
        PelradexSDK.getInstance(context).setUserId(null, null);
        UserIDGenerator.manualUUIDGeneration(context, newUid);
        newUid = null;
        PelradexSDK.getInstance(context).setPelradexToken(null);

        //Notify callback of result
        PelradexSDK.getInstance(context).getSocialCallbacks().LogoutSuccessful();
    }

    /**
     * Starts a guest session. It sends a fresh UUID in the event, adopts it locally, clears the
     * user id and token, and reports LoginSuccessful with requiresRequest true, no provider or id,
     * and the final flag true.
     */
    public void userPlayAsGuest(){
        if(!FeaturesUtil.isFeatureEnabled(SocialManager.FEATURE_NAME)) return;

        //Send Event
        SocialLoginEvent event = new SocialLoginEvent(context);
        event.setUserPlayAsGuest();
        String playAsGuestUid = UUID.randomUUID().toString();
        event.addCustomData("newUid", playAsGuestUid);
        PelradexSDK.getInstance(context).trackEvent(event, null);

        PelradexSDK.getInstance(context).setUserId(null, null);
        UserIDGenerator.manualUUIDGeneration(context, playAsGuestUid);

        unauthorized = false;

        PelradexSDK.getInstance(context).setPelradexToken(null);

        //Notify callback of result
        PelradexSDK.getInstance(context).getSocialCallbacks().LoginSuccessful(true, null, null, true);
    }

    /**
     * synchronized together with the unauthorized flag means concurrent or repeated unauthorized
     * responses produce one AuthenticationError until a login, registration or guest session
     * clears the flag.
     */
    public synchronized void processUnauthorizedResponse(String responseData){
        // The flag is set only after the app-running check. A response that arrives while the app
        // is not running is ignored without blocking later reports.
        if(unauthorized || !PelradexSDK.getInstance(context).isAppRunning()) return;
        unauthorized = true;

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            if(jsonObject.has("authError")){
                // authError 1 and 2 map to specific codes. Any other value, a missing key or
                // unparsable JSON is reported as PelradexLoginServerError.
                switch (jsonObject.getInt("authError")){
                    case 1 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.InvalidSpilTokenError);
                        break;
                    case 2 :
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.RequiresLoginError);
                        break;
                    default :
                        PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
                        break;
                }
            }else{
                PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
            }

        }catch (JSONException e){
            e.printStackTrace();
            PelradexSDK.getInstance(context).getSocialCallbacks().AuthenticationError(ErrorCodes.PelradexLoginServerError);
        }
    }

    /**
     * Shows a two-button prompt. The positive button hands login to the app through RequestLogin,
     * and the neutral button switches to a guest session.
     */
    public void showUnauthorizedDialog(String title, String message, String loginPermissionButton, String playAsGuestButton){
        if(!FeaturesUtil.isFeatureEnabled(SocialManager.FEATURE_NAME)) return;

        //Show dialog
        int dialogHeader = R.drawable.permission_header;
        // The host app can override the header by providing a drawable named
        // permission_header_custom. getIdentifier returns 0 when there is none, and then the SDK's
        // permission_header is kept.
        int headerID = context.getResources().getIdentifier("permission_header_custom", "drawable", context.getPackageName());
        if( headerID != 0) dialogHeader = headerID;
        final int finalDialogHeader = dialogHeader;

        // Posted to the main looper because Android views must be created on the main thread,
        // while this method may be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // With autoDismiss(false) the dialog stays open on a button press, so each button
                // callback dismisses it explicitly after running its action.
                new MaterialStyledDialog.Builder(context)
                        .setTitle(title)
                        .setDescription(message)
                        .setHeaderDrawable(finalDialogHeader)
                        .autoDismiss(false)
                        .withDialogAnimation(true)
                        .setPositiveText(loginPermissionButton)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                PelradexSDK.getInstance(context).getSocialCallbacks().RequestLogin();
                                dialog.dismiss();
                            }
                        })
                        .setNeutralText(playAsGuestButton)
                        .onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // userPlayAsGuest checks the feature flag again and, when it runs,
                                // replaces the local UUID before the dialog closes.
                                userPlayAsGuest();
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    public String getSocialId() {
        return socialId;
    }

    public void setSocialId(String socialId) {
        this.socialId = socialId;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    /**
     * Only the static reference is cleared. The next getInstance builds a new manager with empty
     * fields, while callers holding the old object keep using it.
     */
    public void resetSocialManager(){
        mInstance = null;
    }
}
