package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Config event. The name is not set by the constructor; one of the setters gives it.
 */
public class ConfigEvent extends Event {

    /**
     * Sent as the event name, so the server sees this exact string, including its case.
     */
    public static final String RequestConfig="requestConfig";

    public void setRequestConfig() { this.setName(RequestConfig);}

    public ConfigEvent(Context context) {
        super(context);
        LoggingUtil.v("Called ConfigEvent.constructor()");
    }
}
