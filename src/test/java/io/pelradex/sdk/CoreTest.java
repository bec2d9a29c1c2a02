/*
 * Checks the SDK's core paths against the test server. Session and heartbeat timing follow the
 * lifecycle calls, with Robolectric's clock moved by hand. Tracked events carry default
 * parameters, and nothing is sent before consent. Events kept while offline are sent later by
 * `NetworkJob`, and the init sequence stores features, game data, user data and config. Each test
 * tracks or calls first, then uses `settle()` before reading what the server received.
 */
package io.pelradex.sdk;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.google.gson.JsonObject;

import io.pelradex.server.GameServer;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.PelradexTracking;
import io.pelradex.sdk.models.tracking.TrackingCurrency;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.utils.session.SessionUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CoreTest extends SdkTestBase {

    /**
     * Moves the shadow clock, then settles so every timer now due runs and its request completes.
     */
    private void advance(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        settle();
    }

    @Test
    public void startSendsAHeartbeatEachMinuteUntilPause() {
        consent();
        sdk.onCreate();
        sdk.onStart();
        sdk.onResume();
        assertTrue(sdk.isAppRunning());
        assertTrue(SessionUtil.isSessionStarted());

        // The first beat falls after 60 s, so 61 s gives 1. Another 60 s, at 121 s, gives 2.
        advance(61);
        assertEquals(1, received("heartBeat").size());
        advance(60);
        assertEquals(2, received("heartBeat").size());

        // Pausing ends the session and stops the timer: 180 s more adds no beat.
        sdk.onPause();
        assertFalse(sdk.isAppRunning());
        assertFalse(SessionUtil.isSessionStarted());
        advance(180);
        assertEquals(2, received("heartBeat").size());

        // After a stop, the next foreground period starts the timers again.
        sdk.onStop();
        // `onStart()` without `onResume()` is enough to restart the timer; 61 s later the third
        // beat arrives.
        sdk.onStart();
        advance(61);
        assertEquals(3, received("heartBeat").size());
    }

    @Test
    public void trackedEventsReachTheServerWithTheDefaultParameters() throws Exception {
        consent();
        // Both the direct call and the `PelradexTracking` builder send `levelStart`, so two events
        // arrive in order.
        sdk.trackSpecialEvent("levelStart", new JSONObject().put("level", "1"), null);
        PelradexTracking.LevelStart("2").addDifficulty("hard").track(context);
        settle();

        assertEquals(2, received("levelStart").size());
        JsonObject first = received("levelStart").get(0);
        assertEquals("1", first.getAsJsonObject("customData").get("level").getAsString());
        JsonObject data = first.getAsJsonObject("data");
        // Default parameters go under `data` beside the caller's `customData`: the SDK's uid,
        // "Android", and session, device and API fields.
        assertEquals(sdk.getPelradexUID(), data.get("uid").getAsString());
        assertEquals("Android", data.get("os").getAsString());
        assertTrue(data.has("sessionId") && data.has("deviceModel") && data.has("apiVersion"));
        assertEquals("hard", received("levelStart").get(1).getAsJsonObject("customData").get("difficulty").getAsString());
        // Each server reply is passed to Unity as an `OnResponseReceived` message, one per event
        // sent.
        assertEquals(2, unity("OnResponseReceived").size());
        assertTrue(unity("OnResponseReceived").get(0).contains("levelStart"));

        // The wallet goes as a JSON object, not as a map's text.
        TrackingCurrency coins = new TrackingCurrency();
        coins.name = "Coins";
        coins.currentBalance = 150;
        ArrayList<TrackingCurrency> currencies = new ArrayList<>();
        currencies.add(coins);
        PelradexTracking.WalletInventoryEvent("levelComplete", "menu").addWallet(currencies).track(context);
        settle();
        // The wallet lands in an `updatePlayerData` event, and its balance stays a number inside
        // the currencies array.
        JsonObject wallet = received("updatePlayerData").get(0).getAsJsonObject("customData").getAsJsonObject("wallet");
        assertEquals(150, wallet.getAsJsonArray("currencies").get(0).getAsJsonObject().get("currentBalance").getAsInt());
    }

    @Test
    public void eventNamesWithSpacesAndEventsBeforeConsentAreNotSent() throws Exception {
        sdk.trackSpecialEvent("levelStart", new JSONObject().put("level", "1"), null);
        settle();
        // Before consent nothing reaches the server, not even a request for another event.
        assertTrue(server.getReceived().isEmpty());

        consent();
        // Consent itself sends `privacyChanged`, but the name containing a space is dropped.
        sdk.trackSpecialEvent("level start", new JSONObject(), null);
        settle();
        assertTrue(received("level start").isEmpty());
        assertEquals(1, received("privacyChanged").size());
    }

    @Test
    public void offlineEventsAreKeptAndSentByTheJobOnceTheServerIsBack() throws Exception {
        consent();
        // With the server down, both events stay in the persistence list, read here in full by
        // asking for its own size.
        server.stop();
        sdk.trackSpecialEvent("levelComplete", new JSONObject().put("level", "1"), null);
        sdk.trackSpecialEvent("levelComplete", new JSONObject().put("level", "2"), null);
        settle();
        EventManager eventManager = EventManager.getInstance(context);
        assertEquals(2, eventManager.getPersistenceEventsList(eventManager.getPersistenceListSize()).size());

        server = new GameServer(ASSETS);
        System.setProperty("pelradex.backendUrl", server.start());
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(NetworkJob.TAG).iterator().next();
        // Running the scheduled job against the new server sends both stored events and empties
        // the list.
        new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);

        assertEquals(2, received("levelComplete").size());
        assertEquals(0, eventManager.getPersistenceEventsList(eventManager.getPersistenceListSize()).size());
    }

    @Test
    public void initRequestsTheFeaturesConfigGameDataAndUserData() throws Exception {
        // Before any reply the config comes from the game's defaultGameConfig.json.
        assertEquals("5", sdk.getConfigValue("maxLives"));

        consent();
        // `init(true, true)` sends one request each for the SDK init, the game data and the user
        // data. It stores the features reply and tells Unity that game data and user data are
        // ready.
        sdk.init(true, true);
        settle();

        assertEquals(1, received("initializeSdk").size());
        assertTrue(sdk.getStorageUtil().getString("featuresInfo", "").contains("virtualGoods"));
        assertEquals(1, received("requestGameData").size());
        assertEquals(1, received("requestUserData").size());
        assertEquals(1, unity("PelradexGameDataAvailable").size());
        assertFalse(unity("UserDataAvailable").isEmpty());

        // `requestConfig()` sends one `ConfigDataUpdated` to Unity and stores `GameConfig`. Values
        // are read back as strings, e.g. "30".
        sdk.requestConfig();
        settle();
        assertEquals(1, unity("ConfigDataUpdated").size());
        assertTrue(sdk.getStorageUtil().getString("GameConfig", "").contains("lifeRefillMinutes"));
        assertEquals("30", sdk.getConfigValue("lifeRefillMinutes"));
    }
}
