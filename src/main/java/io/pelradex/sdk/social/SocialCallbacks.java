/*
 * Delivers social login and logout outcomes either to an OnSocialListener given at construction
 * or, when none was given, to Unity through UnitySendMessage on the PelradexSDK game object. Each
 * public method maps to one listener method and one Unity message name. Success and failure
 * results go to Unity as JSON strings, while login requests and logout success send an empty
 * string. Failures on the Unity route, whether a missing Unity player class or a JSON error, are
 * caught and logged at verbose level, so the caller never sees them.
 */
package io.pelradex.sdk.social;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the callbacks for both Android and Unity application
 * The default way of use is to implement OnSocialListener and pass it to the SocialCallbacks constructor
 * You can then use one of the methods below to signal the events
 */
public class SocialCallbacks
{
    /**
     * When this is null, events go to Unity's PelradexSDK object as JSON strings.
     */
    private OnSocialListener socialListener = null;

    public SocialCallbacks()
    {
    }

    /**
     * Only this constructor sets the listener, so the route is fixed for each instance.
     */
    public SocialCallbacks(OnSocialListener listener)
    {
        this.socialListener = listener;
    }

    /**
     * Unity receives an object with resetData, socialProvider, socialId and isGuest; the listener
     * gets the same four values as arguments.
     */
    public void LoginSuccessful(boolean resetData, String socialProvider, String socialId, boolean isGuest)
    {
        if (socialListener != null)
        {
            socialListener.OnLoginSuccessful(resetData, socialProvider, socialId, isGuest);
        }
        else {
        	try {
				JSONObject params = new JSONObject();
				params.put("resetData", resetData);
				params.put("socialProvider", socialProvider);
				params.put("socialId", socialId);
				params.put("isGuest", isGuest);

				// The send sits inside the same try as the JSON building, so a JSONException skips
				// the send and logs the same message as a missing Unity class.
				UnityPlayer.UnitySendMessage("PelradexSDK", "LoginSuccessful", params.toString());

			} catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
			}
        }
    }

    /**
     * The error is logged before routing, so it appears in the log on both routes.
     */
    public void LoginFailed(ErrorCodes error)
    {
        LoggingUtil.v("Social login error with reason: " + error);
        if (socialListener != null)
        {
            socialListener.OnLoginFailed(error);
        }
        else
        {
            try
            {
                // Errors reach Unity as an object with the id, name and message of the ErrorCodes
                // value; LogoutFailed and AuthenticationError use the same shape.
                JSONObject params = new JSONObject();
                params.put("id", error.getId());
                params.put("name", error.getName());
                params.put("message", error.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "LoginFailed", params.toString());

            }
            catch (NoClassDefFoundError | JSONException e)
            {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }


    public void RequestLogin()
    {
        if (socialListener != null)
        {
            socialListener.OnRequestLogin();
        }
        else
        {
            try
            {
                // No data is attached, so Unity gets an empty string as the message argument.
                UnityPlayer.UnitySendMessage("PelradexSDK", "RequestLogin", "");
            }
            catch (NoClassDefFoundError e)
            {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    public void LogoutSuccessful()
    {
        if (socialListener != null)
        {
            socialListener.OnLogoutSuccessful();
        }
        else
        {
            try
            {
                UnityPlayer.UnitySendMessage("PelradexSDK", "LogoutSuccessful", "");
            }
            catch (NoClassDefFoundError e)
            {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Mirrors LoginFailed, including its log line, but routes to OnLogoutFailed and the
     * LogoutFailed message.
     */
    public void LogoutFailed(ErrorCodes error)
    {
        LoggingUtil.v("Social login error with reason: " + error);
        if (socialListener != null)
        {
            socialListener.OnLogoutFailed(error);
        }
        else
        {
            try
            {
                JSONObject params = new JSONObject();
                params.put("id", error.getId());
                params.put("name", error.getName());
                params.put("message", error.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "LogoutFailed", params.toString());

            }
            catch (NoClassDefFoundError | JSONException e)
            {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The listener method is OnAuthError while the Unity message name is AuthenticationError, so a
     * Unity handler must use the latter name.
     */
    public void AuthenticationError(ErrorCodes error)
    {
        LoggingUtil.v("Social login error with reason: " + error);
        if (socialListener != null)
        {
            socialListener.OnAuthError(error);
        }
        else
        {
            try
            {
                JSONObject params = new JSONObject();
                params.put("id", error.getId());
                params.put("name", error.getName());
                params.put("message", error.getMessage());

                UnityPlayer.UnitySendMessage("PelradexSDK", "AuthenticationError", params.toString());
            }
            catch (NoClassDefFoundError | JSONException e)
            {
                LoggingUtil.v("You need to register the SocialCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }
}
