/*
 * Every method follows the same pattern: a non-null listener gets a direct call, and otherwise the
 * call goes through UnityPlayer.UnitySendMessage. When the Unity classes are not present at
 * runtime, the NoClassDefFoundError this raises is caught and only logged, so the event is lost.
 * The listener is fixed by the constructor, so an instance built with the no-argument constructor
 * always routes to Unity. Unity payloads are empty strings, except for the splash screen type, the
 * raw data and a JSON-encoded error.
 */
package io.pelradex.sdk.splashscreen;

import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends splash screen events to the registered listener. With no listener, each event goes to the
 * Unity object "PelradexSDK" as a message with the same method name.
 */
public class SplashScreenCallbacks {

    /**
     * Assigned only in the constructors. A null value selects the Unity route in every method.
     */
    private OnSplashScreenListener splashScreenListener;

    public SplashScreenCallbacks(){
        this.splashScreenListener = null;
    }

    public SplashScreenCallbacks(OnSplashScreenListener splashScreenListener){
        this.splashScreenListener = splashScreenListener;
    }

    /**
     * Pelradex Splash Screen Open Shop Callback
     */
    public void splashScreenOpenShop(){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenOpenShop();
        else {
            try{
                // UnitySendMessage always takes a string argument, so events with no payload pass
                // an empty string.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenOpenShop", "");
            }catch (NoClassDefFoundError e){
                // Only NoClassDefFoundError is caught. Any other exception thrown by the Unity
                // call propagates to the caller.
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex Splash Screen Open Callback
     */
    public void splashScreenOpen(){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenOpen();
        else {
            try{
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenOpen", "");
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex Splash Screen Close Callback
     */
    public void splashScreenClosed(){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenClosed();
        else {
            try{
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenClosed", "");
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex Splash Screen Available Callback
     */
    public void splashScreenAvailable(String splashscreenType){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenAvailable(splashscreenType);
        else {
            try{
                // The type string is forwarded unchanged as the Unity message argument.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenAvailable", splashscreenType);
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex Splash Screen Not Available Callback
     */
    public void splashScreenNotAvailable(){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenNotAvailable();
        else {
            try{
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenNotAvailable", "");
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex SplashScreen data Callback
     */
    public void splashScreenData(String data){
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenData(data);
        else {
            try{
                // The data string is forwarded as is, with no parsing or validation on this side.
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenData", data);
            }catch (NoClassDefFoundError e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Pelradex SplashScreen web data Error
     */
    public void splashScreenError(ErrorCodes reason){
        // The reason is logged before dispatch, so it appears in the log on both the listener path
        // and the Unity path.
        LoggingUtil.v("Web data error with reason: " + reason);
        if(this.splashScreenListener != null)
            this.splashScreenListener.SplashScreenError(reason);
        else {
            try{
                // Unity only accepts a string, so the ErrorCodes value is flattened to a JSON
                // object with id, name and message fields, which the Unity side must parse.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", reason.getId());
                jsonObject.put("name", reason.getName());
                jsonObject.put("message", reason.getMessage());
                UnityPlayer.UnitySendMessage("PelradexSDK", "SplashScreenError", jsonObject.toString());
            }catch (NoClassDefFoundError | JSONException e){
                LoggingUtil.v("You need to register the SplashScreenListener in order to receive information or something went wrong with Unity");
            }
        }
    }
}
