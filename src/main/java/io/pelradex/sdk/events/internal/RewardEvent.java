package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Reward event. The name is not set by the constructor; one of the setters gives it.
 */
public class RewardEvent extends Event {

    public static final String ClaimTokenEvent="claimToken";

    public void setClaimTokenEvent() { this.setName(ClaimTokenEvent);}

    /**
     * Goes into custom data under "rewardType", not into the name, so it can be combined with
     * setClaimTokenEvent.
     */
    public void setRewardType(String rewardType) { this.addCustomData("rewardType", rewardType);}

    public RewardEvent(Context context) {
        super(context);
        LoggingUtil.v("Called RewardEvent.constructor()");
    }
}
