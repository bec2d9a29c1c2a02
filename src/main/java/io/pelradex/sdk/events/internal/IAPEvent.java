package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * In-app purchase event. The name is not set by the constructor; one of the setters gives it.
 */
public class IAPEvent extends Event {

    /**
     * The wire name is "iapPurchased", without "Event". The constants are sent unchanged as event
     * names.
     */
    public static final String IAPPurchasedEvent="iapPurchased";
    public static final String ValidateSubscription="validateSubscription";

    public void setIAPPurchasedEvent() { this.setName(IAPPurchasedEvent);}
    public void setValidateSubscription() { this.setName(ValidateSubscription);}

    public IAPEvent(Context context) {
        super(context);
        LoggingUtil.v("Called IAPEvent.constructor()");
    }
}
