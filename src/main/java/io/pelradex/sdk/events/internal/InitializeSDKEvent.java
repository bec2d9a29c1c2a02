package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * SDK initialisation event. The name is not set by the constructor; one of the setters gives it.
 */
public class InitializeSDKEvent extends Event {

    /**
     * Note the casing "initializeSdk"; the name is sent exactly as written.
     */
    public static final String InitializeSDK="initializeSdk";
    /**
     * The wire name is "userChange", not "userChanged".
     */
    public static final String UserChanged="userChange";

    public void setInitializeSDK() { this.setName(InitializeSDK);}
    public void setUserChanged() { this.setName(UserChanged);}

    public InitializeSDKEvent(Context context) {
        super(context);
        LoggingUtil.v("Called InitializeSDKEvent.constructor()");
    }
}
