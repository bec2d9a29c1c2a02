/*
 * Event subclass for heartbeats; the constructor does not set a name, so a caller must call
 * setHeartBeat to name it heartBeat.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

public class HeartbeatEvent  extends Event {

    public static final String HeartBeat="heartBeat";

    public void setHeartBeat() { this.setName(HeartBeat);}

    public HeartbeatEvent(Context context) {
        super(context);
        LoggingUtil.v("Called HeartbeatEvent.constructor()");
    }
}
