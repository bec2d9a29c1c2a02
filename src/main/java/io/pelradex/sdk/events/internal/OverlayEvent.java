package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Overlay (splash screen) event. The name is not set by the constructor; one of the setters gives it.
 */
public class OverlayEvent extends Event {

    /**
     * Both names are sent as written, with "Splashscreen" as one word. The last setter called
     * decides the name.
     */
    public static final String RequestSplashscreen="requestSplashscreen";
    public static final String DroppedSplashscreen="droppedSplashscreen";

    public void setRequestSplashscreen() { this.setName(RequestSplashscreen);}
    public void setDroppedSplashscreen() { this.setName(DroppedSplashscreen);}

    public OverlayEvent(Context context) {
        super(context);
        LoggingUtil.v("Called OverlayEvent.constructor()");
    }
}
