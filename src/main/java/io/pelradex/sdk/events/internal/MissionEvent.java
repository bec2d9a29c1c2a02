package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Mission event. The name is not set by the constructor; one of the setters gives it.
 */
public class MissionEvent extends Event {

    /**
     * Sent unchanged as the event name. Without setRequestMissionConfig, this class gives the
     * event no name.
     */
    public static final String RequestMissionConfig="requestMissionConfig";

    public void setRequestMissionConfig() { this.setName(RequestMissionConfig);}

    public MissionEvent(Context context) {
        super(context);
        LoggingUtil.v("Called MissionEvent.constructor()");
    }
}
