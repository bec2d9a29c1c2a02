package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Advertisement event. The name is not set by the constructor; one of the setters gives it.
 */
public class AdvertisementEvent extends Event {

    /**
     * The value is sent as the event name, so changing it changes what the server receives.
     */
    public static final String RequestRewardVideo="requestRewardVideo";

    public void setRequestRewardVideo() { this.setName(RequestRewardVideo);}

    public AdvertisementEvent(Context context) {
        super(context);
        LoggingUtil.v("Called AdvertisementEvent.constructor()");
    }
}
