package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Social login event. The name is not set by the constructor; one of the setters gives it.
 */
public class SocialLoginEvent extends Event {

    /**
     * Sent unchanged as event names. An event carries only one of the three: the last one set.
     */
    public static final String UserLogin="userLogin";
    public static final String UserLogout="userLogout";
    public static final String UserPlayAsGuest="userPlayAsGuest";

    public void setUserLogin() { this.setName(UserLogin);}
    public void setUserLogout() { this.setName(UserLogout);}
    public void setUserPlayAsGuest() { this.setName(UserPlayAsGuest);}

    public SocialLoginEvent(Context context) {
        super(context);
        LoggingUtil.v("Called SocialLoginEvent.constructor()");
    }
}
