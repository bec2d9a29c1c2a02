/*
 * Tests the SDK's ads through AdMob against a `MobileAds` whose static fields can force loads or
 * shows to fail. Each test starts with a real activity as the SDK's context, consent given and
 * `init(false, true)` replied to, so the ad start-up has already run. Full-screen ads are played
 * by building the `AdMobAdActivity` the SDK launched from that activity. Results are read from
 * both the server's received events and the messages sent to Unity.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.MobileAds;

import io.pelradex.sdk.ads.admob.AdMobAdActivity;
import io.pelradex.sdk.ads.admob.AdMobManager;
import io.pelradex.sdk.events.response.ResponseEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends SdkTestBase {
    private Activity activity;

    @Before
    public void startAds() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelradexSDK.resetContext(activity);
        sdk = PelradexSDK.getInstance(activity);
        consent();
        // The work started by the init reply posts further work, so a second `settle()` lets that
        // finish before any test starts.
        sdk.init(false, true);
        settle();
        settle();
    }

    @After
    public void fill() {
        // The failure codes are static and would carry into later tests; -1 is the value the tests
        // restore after setting 3 or 1.
        MobileAds.failLoadsWithErrorCode = -1;
        MobileAds.failShowsWithErrorCode = -1;
    }

    /**
     * Counts Unity messages for `method` whose payload equals `data` exactly, e.g. `AdAvailable`
     * with "rewardVideo".
     */
    private long count(String method, String data) {
        return unity(method).stream().filter(data::equals).count();
    }

    /** Opens the full-screen ad the SDK started and lets it run to its end. */
    private AdMobAdActivity runAd() {
        // The SDK starts the ad screen from the host activity. Building it from that intent shows
        // the ad, and `settle()` lets the close and reward callbacks reach Unity and the server.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdMobAdActivity adActivity = Robolectric.buildActivity(AdMobAdActivity.class, intent).setup().get();
        settle();
        return adActivity;
    }

    /**
     * The settle between request and play lets the load finish; playing before it would find no
     * ad.
     */
    private AdMobAdActivity watchVideo() {
        sdk.requestRewardVideo("AdMob", "shop");
        settle();
        sdk.playVideo("AdMob", "shop");
        return runAd();
    }

    private void watchInterstitial() {
        sdk.requestInterstitial();
        settle();
        sdk.playInterstitial();
        runAd();
    }

    @Test
    public void theInitReplyStartsAdMob() {
        // The init reply leads to one `advertisementInit` event and one `AdsInitialized` message.
        assertEquals(1, received("advertisementInit").size());
        assertEquals(1, unity("AdsInitialized").size());
        // The interstitial of the reply's config loads at once.
        assertEquals("ca-app-pub-0000000000000000/1000000002", received("interstitialRequested").get(0)
                .getAsJsonObject("customData").get("adUnitId").getAsString());

        // A reply without its providers starts nothing.
        sdk.processResponseEvent(ResponseEvent.Build("{\"name\":\"advertisementInit\",\"type\":\"advertisement\",\"action\":\"init\",\"data\":{}}"), null);
        // Still one: the reply with empty data did not start AdMob again.
        assertEquals(1, unity("AdsInitialized").size());
    }

    @Test
    public void aRewardedVideoLoadsPlaysAndRewards() throws Exception {
        // No ad is available until a request has loaded one.
        assertFalse(sdk.isAdAvailable("rewardVideo"));
        sdk.requestRewardVideo("AdMob", "shop");
        settle();
        assertEquals(1, received("requestRewardVideo").size());
        assertEquals(1, count("AdAvailable", "rewardVideo"));
        assertTrue(sdk.isAdAvailable("rewardVideo"));

        sdk.playVideo("AdMob", "shop");
        // `AdStart` goes to Unity during `playVideo`, before the ad screen has even been built.
        assertEquals(Collections.singletonList("rewardVideo"), unity("AdStart"));
        AdMobAdActivity adActivity = runAd();

        // The finish message carries the type, the reason "close" and the reward, and the ad
        // screen finishes itself. Each of the four lifecycle events reaches the server once.
        JSONObject finished = new JSONObject(unity("AdFinished").get(0));
        assertEquals("rewardVideo", finished.getString("type"));
        assertEquals("close", finished.getString("reason"));
        assertEquals("1", finished.getJSONObject("reward").getString("reward"));
        assertTrue(adActivity.isFinishing());
        for (String event : Arrays.asList("rewardedVideoRequested", "rewardedVideoAvailable", "rewardedVideoDidDisplay", "rewardedVideoDidClose")) {
            assertEquals(event, 1, received(event).size());
        }
    }

    @Test
    public void withNoFillTheVideoIsNotAvailable() {
        // Loads now fail with code 3. The request gives one `AdNotAvailable`, one
        // `rewardedVideoNotAvailable` and no availability.
        MobileAds.failLoadsWithErrorCode = 3;
        sdk.requestRewardVideo("AdMob", "shop");
        settle();
        assertEquals(1, count("AdNotAvailable", "rewardVideo"));
        assertEquals(1, received("rewardedVideoNotAvailable").size());
        assertFalse(sdk.isAdAvailable("rewardVideo"));
    }

    @Test
    public void aVideoThatFailsToShowIsReportedAndTheNextCanLoad() {
        // When the show fails, the ad is reported unavailable and its screen finishes. A new
        // request still goes out, making two `rewardedVideoRequested` events.
        MobileAds.failShowsWithErrorCode = 1;
        AdMobAdActivity adActivity = watchVideo();
        assertEquals(1, count("AdNotAvailable", "rewardVideo"));
        assertFalse(sdk.isAdAvailable("rewardVideo"));
        assertTrue(adActivity.isFinishing());

        sdk.requestRewardVideo("AdMob", "shop");
        settle();
        assertEquals(2, received("rewardedVideoRequested").size());
    }

    @Test
    public void aVideoAlreadyShownDoesNotPlayAgain() {
        // A video already watched is not replayed: no second `AdStart`, no new screen, one
        // `AdNotAvailable`.
        watchVideo();
        sdk.playVideo("AdMob", "shop");
        settle();
        assertEquals(1, unity("AdStart").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, count("AdNotAvailable", "rewardVideo"));
    }

    @Test
    public void anInterstitialLoadsOnRequestAndFinishesOnClose() throws Exception {
        // The init already loaded an interstitial and may have reported it, so the count is taken
        // before the request as a baseline.
        long available = count("AdAvailable", "interstitial");
        sdk.requestInterstitial();
        settle();
        assertEquals(1, received("requestInterstitial").size());
        assertEquals(available + 1, count("AdAvailable", "interstitial"));
        // The ad the init loaded is kept, not loaded again.
        assertEquals(1, received("interstitialRequested").size());

        // Playing reports `AdStart` at once. Running the ad ends with a "close" finish and one
        // `interstitialDidDisplay`.
        sdk.playInterstitial();
        assertEquals(Collections.singletonList("interstitial"), unity("AdStart"));
        runAd();
        JSONObject finished = new JSONObject(unity("AdFinished").get(0));
        assertEquals("interstitial", finished.getString("type"));
        assertEquals("close", finished.getString("reason"));
        assertEquals(1, received("interstitialDidDisplay").size());
    }

    @Test
    public void theIntervalKeepsTheNextInterstitialFromShowingTooSoon() {
        // Right after one interstitial is watched, a new request answers `AdNotAvailable`, and
        // playing starts neither an `AdStart` nor a screen.
        watchInterstitial();
        sdk.requestInterstitial();
        settle();
        assertEquals(1, count("AdNotAvailable", "interstitial"));

        sdk.playInterstitial();
        assertEquals(1, unity("AdStart").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aBannerLoadsShowsAndHides() {
        // The banner is added to the activity's views and stays `GONE` until `showBannerAd()`.
        // `hideBannerAd()` makes it `GONE` again.
        sdk.requestBannerAd("BANNER", "TOP");
        settle();
        assertEquals(1, count("AdAvailable", "banner"));
        assertTrue(sdk.isAdAvailable("banner"));

        View banner = activity.findViewById(AdMobManager.getInstance().getAdMobBanner().getBannerAd().getId());
        assertEquals(View.GONE, banner.getVisibility());
        sdk.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        sdk.hideBannerAd();
        assertEquals(View.GONE, banner.getVisibility());

        // A request with no size or position keeps the loaded banner.
        sdk.requestBannerAd(null, null);
        settle();
        assertEquals(2, count("AdAvailable", "banner"));
        sdk.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isAttachedToWindow());
    }

    @Test
    public void noProviderOffersMoreAppsAndTheTestDeviceReachesTheRequests() {
        // The request reaches the server. Since no provider offers more apps, the request and the
        // play each give `AdNotAvailable`, so two in all.
        sdk.requestMoreApps();
        settle();
        assertEquals(1, received("requestMoreApps").size());
        sdk.playMoreApps();
        assertEquals(2, count("AdNotAvailable", "moreApps"));

        // The test device id shows up in the AdMob log line written for the next banner request.
        sdk.setAdTestDevice("test-device-1");
        sdk.requestBannerAd(null, null);
        settle();
        assertTrue(ShadowLog.getLogsForTag("AdMob").stream().anyMatch(l -> l.msg.contains("testDevices=[test-device-1]")));
    }
}
