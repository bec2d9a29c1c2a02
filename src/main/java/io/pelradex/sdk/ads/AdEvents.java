/*
 * Builds a named tracking Event for each step of a banner, interstitial or rewarded video ad and
 * hands it to PelradexSDK.trackEvent. Every public method goes through event(), which logs the
 * call and names the event. One of the private track overloads or monetize() then attaches that
 * step's custom data, and the one-event track() sends it. The class keeps no state, so the methods
 * can be called in any order and from any ad flow.
 */
package io.pelradex.sdk.ads;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.utils.logging.LoggingUtil;

/**
 * The tracking events the ad classes send, one per step of an ad (the banner*, interstitial* and
 * rewardedVideo* names EventManager reserves).
 */
public class AdEvents {

    /**
     * Logs the call and creates the Event with its name set; the callers add their custom data
     * before sending.
     */
    private static Event event(Context context, String name) {
        LoggingUtil.v("Called AdEvents." + name);
        Event event = new Event(context);
        event.setName(name);
        return event;
    }

    /**
     * Every event of this class is sent through this one call, with null as the second argument of
     * trackEvent.
     */
    private static void track(Context context, Event event) {
        PelradexSDK.getInstance(context).trackEvent(event, null);
    }

    /**
     * Steps that carry only a name, such as bannerAvailable or rewardedVideoDidClose.
     */
    private static void track(Context context, String name) {
        track(context, event(context, name));
    }

    /**
     * Used by the banner and rewarded video steps that know which ad unit was asked for or shown,
     * and whether it came from a priority config.
     */
    private static void track(Context context, String name, String adUnitId, boolean isPriority) {
        Event event = event(context, name);
        event.addCustomData("adUnitId", adUnitId);
        event.addCustomData("isPriority", isPriority);
        track(context, event);
    }

    /**
     * Used by the interstitial steps that know only the condition, such as interstitialAvailable.
     */
    private static void track(Context context, String name, int conditionId) {
        Event event = event(context, name);
        event.addCustomData("conditionId", conditionId);
        track(context, event);
    }

    /**
     * Used by interstitialRequested and interstitialDidDisplay, which report the condition, the ad
     * unit and whether it came from a priority config.
     */
    private static void track(Context context, String name, int conditionId, String adUnitId, boolean isPriority) {
        Event event = event(context, name);
        event.addCustomData("conditionId", conditionId);
        event.addCustomData("adUnitId", adUnitId);
        event.addCustomData("isPriority", isPriority);
        track(context, event);
    }

    /**
     * The monetize events carry the amount exactly as given, as a long with no conversion, next to
     * its currency code and precision type; none of the three types adds an ad unit or condition
     * id.
     */
    private static void monetize(Context context, String name, String currencyCode, int precisionType, long valueMicros) {
        Event event = event(context, name);
        event.addCustomData("currencyCode", currencyCode);
        event.addCustomData("precisionType", precisionType);
        event.addCustomData("valueMicros", valueMicros);
        track(context, event);
    }

    public static void bannerRequested(Context context, String adUnitId, boolean isPriority) {
        track(context, "bannerRequested", adUnitId, isPriority);
    }

    public static void bannerAvailable(Context context) {
        track(context, "bannerAvailable");
    }

    public static void bannerNotAvailable(Context context) {
        track(context, "bannerNotAvailable");
    }

    public static void bannerDidDisplay(Context context, String adUnitId, boolean isPriority) {
        track(context, "bannerDidDisplay", adUnitId, isPriority);
    }

    public static void bannerDidNotDisplay(Context context) {
        track(context, "bannerDidNotDisplay");
    }

    public static void bannerDidClick(Context context) {
        track(context, "bannerDidClick");
    }

    public static void bannerDidHide(Context context) {
        track(context, "bannerDidHide");
    }

    public static void bannerDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "bannerDidMonetize", currencyCode, precisionType, valueMicros);
    }

    public static void interstitialRequested(Context context, int conditionId, String adUnitId, boolean isPriority) {
        track(context, "interstitialRequested", conditionId, adUnitId, isPriority);
    }

    public static void interstitialAvailable(Context context, int conditionId) {
        track(context, "interstitialAvailable", conditionId);
    }

    public static void interstitialNotAvailable(Context context, int conditionId) {
        track(context, "interstitialNotAvailable", conditionId);
    }

    public static void interstitialDidDisplay(Context context, int conditionId, String adUnitId, boolean isPriority) {
        track(context, "interstitialDidDisplay", conditionId, adUnitId, isPriority);
    }

    public static void interstitialDidNotDisplay(Context context, int conditionId) {
        track(context, "interstitialDidNotDisplay", conditionId);
    }

    public static void interstitialDidClick(Context context, int conditionId) {
        track(context, "interstitialDidClick", conditionId);
    }

    public static void interstitialDidClose(Context context, int conditionId) {
        track(context, "interstitialDidClose", conditionId);
    }

    public static void interstitialDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "interstitialDidMonetize", currencyCode, precisionType, valueMicros);
    }

    /**
     * The public rewardVideo* and rewardedVideoRequested methods all send event names that begin
     * with "rewardedVideo", so the event names differ from some of the method names.
     */
    public static void rewardedVideoRequested(Context context, String adUnitId, boolean isPriority) {
        track(context, "rewardedVideoRequested", adUnitId, isPriority);
    }

    public static void rewardVideoAvailable(Context context) {
        track(context, "rewardedVideoAvailable");
    }

    public static void rewardVideoNotAvailable(Context context) {
        track(context, "rewardedVideoNotAvailable");
    }

    public static void rewardVideoDidDisplay(Context context, String adUnitId, boolean isPriority) {
        track(context, "rewardedVideoDidDisplay", adUnitId, isPriority);
    }

    public static void rewardVideoDidNotDisplay(Context context) {
        track(context, "rewardedVideoDidNotDisplay");
    }

    public static void rewardVideoDidClose(Context context) {
        track(context, "rewardedVideoDidClose");
    }

    public static void rewardVideoDidDismiss(Context context) {
        track(context, "rewardedVideoDidDismiss");
    }

    public static void rewardVideoDidMonetize(Context context, String currencyCode, int precisionType, long valueMicros) {
        monetize(context, "rewardedVideoDidMonetize", currencyCode, precisionType, valueMicros);
    }
}
