package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Game data event. The name is not set by the constructor; one of the setters gives it.
 */
public class GameDataEvent extends Event {

    /**
     * Event names are sent as written. Each setter overwrites the name, so only the last one
     * called counts.
     */
    public static final String RequestGameData="requestGameData";
    public static final String SetCurrencyLimit="setCurrencyLimit";
    public static final String SetItemLimit="setItemLimit";

    public void setRequestGameData() { this.setName(RequestGameData);}
    public void setSetCurrencyLimit() { this.setName(SetCurrencyLimit);}
    public void setSetItemLimit() { this.setName(SetItemLimit);}

    public GameDataEvent(Context context) {
        super(context);
        LoggingUtil.v("Called GameDataEvent.constructor()");
    }
}
