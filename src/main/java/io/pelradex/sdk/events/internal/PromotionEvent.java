package io.pelradex.sdk.events.internal;

import android.content.Context;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * Promotion event. The name is not set by the constructor; one of the setters gives it.
 */
public class PromotionEvent extends Event {

    /**
     * Sent unchanged as event names. The setters only overwrite the name, so calling two leaves
     * the second one.
     */
    public static final String RequestPromotions="requestPromotions";
    public static final String ShowPromotionScreen="showPromotionScreen";
    public static final String BoughtPromotion="boughtPromotion";

    public void setRequestPromotions() { this.setName(RequestPromotions);}
    public void setShowPromotionScreen() { this.setName(ShowPromotionScreen);}
    public void setBoughtPromotion() { this.setName(BoughtPromotion);}

    public PromotionEvent(Context context) {
        super(context);
        LoggingUtil.v("Called PromotionEvent.constructor()");
    }
}
