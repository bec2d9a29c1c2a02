/*
 * An event whose name is picked by one of four setters, each naming a tiered-event request:
 * fetching events, updating progress, claiming a tier reward or showing progress. The constructor
 * passes the context to Event and only logs, so a setter must run before the event carries any of
 * these names.
 */
package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Tiered events event. The name is not set by the constructor; one of the setters gives it.
 */
public class TierEvent extends Event {

    public static final String RequestTieredEvent="requestTieredEvents";
    public static final String UpdateTierProgress="updateTieredEventProgress";
    public static final String ClaimTierReward="claimTierReward";
    public static final String ShowTierProgress="showTieredEventProgress";

    public void setRequestTieredEvent() { this.setName(RequestTieredEvent);}
    public void setUpdateTierProgress() { this.setName(UpdateTierProgress);}
    public void setClaimTierReward() { this.setName(ClaimTierReward);}
    public void setShowTierProgress() { this.setName(ShowTierProgress);}

    public TierEvent(Context context) {
        super(context);
        LoggingUtil.v("Called TierEvent.constructor()");
    }
}
