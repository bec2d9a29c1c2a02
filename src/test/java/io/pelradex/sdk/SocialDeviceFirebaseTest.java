package io.pelradex.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.google.dynamiclinks.DeepLinkManager;
import io.pelradex.sdk.utils.gcm.GCMListenerService;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SocialDeviceFirebaseTest extends SdkTestBase {

    private JsonObject lastData(String name) {
        List<JsonObject> requests = received(name);
        // The last request of that name; throws if none arrived.
        return requests.get(requests.size() - 1).getAsJsonObject("data");
    }

    private JsonObject custom(String name) {
        // customData of the first request of that name.
        return received(name).get(0).getAsJsonObject("customData");
    }

    @Test
    public void loginWithAKnownTokenLogsInUntilLogout() throws Exception {
        consent();
        String guestUid = sdk.getPelradexUID();
        // The provider is given as "Facebook" and read back as "facebook".
        sdk.userLogin("fb-1001", "Facebook", "fb-token-1001", null);
        settle();

        assertEquals("fb-token-1001", custom("userLogin").get("socialToken").getAsString());
        assertTrue(sdk.isLoggedIn());
        assertEquals("facebook", sdk.getUserProvider());
        assertEquals("fb-1001", sdk.getUserId());
        assertEquals(1, unity("LoginSuccessful").size());
        // Later events carry the issued token, and the server accepts it.
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();
        assertEquals(sdk.getPelradexToken(), received("levelStart").get(0).get("token").getAsString());
        assertEquals(1, unity("OnResponseReceived").size());

        sdk.userLogout(false);
        settle();
        assertEquals(1, received("userLogout").size());
        assertFalse(sdk.isLoggedIn());
        // Logging out gives a new uid, not the guest uid held before login.
        assertNotEquals(guestUid, sdk.getPelradexUID());
        assertEquals(1, unity("LogoutSuccessful").size());
    }

    @Test
    public void anUnknownSocialTokenFailsTheLogin() {
        consent();
        sdk.userLogin("fb-1001", "facebook", "forged", null);
        settle();
        assertFalse(sdk.isLoggedIn());
        assertTrue(unity("LoginFailed").get(0).contains("Invalid social token"));
    }

    @Test
    public void anUnknownTokenIsUnauthorizedAndTheDialogOffersGuestPlay() throws Exception {
        consent();
        sdk.userLogin("fb-1001", "Facebook", "fb-token-1001", null);
        settle();
        sdk.onStart();
        // Replaces the issued token, so the next event is refused as unauthorized.
        sdk.setPelradexToken("ended-token");
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();
        assertTrue(unity("AuthenticationError").get(0).contains("Invalid Spil token"));

        sdk.showUnauthorizedDialog("Signed out", "Log in again?", "Log in", "Play as guest");
        settle();
        // The positive button only asks Unity for a login. The neutral one switches to guest play.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, unity("RequestLogin").size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        assertEquals(1, received("userPlayAsGuest").size());
        assertFalse(sdk.isLoggedIn());
        assertNull(sdk.getUserId());
        // Index 1: the first LoginSuccessful came from the login above.
        assertTrue(unity("LoginSuccessful").get(1).contains("\"isGuest\":true"));
    }

    @Test
    public void anInitReplyWithAnotherUidIsConfirmedByUnity() {
        consent();
        sdk.userLogin("gpg-2002", "google_play_games", "gpg-token-2002", null);
        settle();
        String accountUid = sdk.getPelradexUID();
        // A manual UUID that differs from the account's uid, so the init reply names another uid.
        sdk.setManualUUID("reinstalled-device");
        sdk.init(true, true);
        settle();
        // settle() runs only tasks already due. This moves the main looper's clock 10 s so delayed
        // work posted there runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of(accountUid), unity("UserIdChangeRequest"));

        sdk.confirmUserIdChange();
        settle();
        assertEquals(accountUid, sdk.getPelradexUID());
        assertEquals("reinstalled-device", custom("userChange").get("oldUid").getAsString());
        assertEquals(accountUid, custom("userChange").get("newUid").getAsString());
        assertEquals(1, unity("UserIdChangeCompleted").size());
    }

    @Test
    public void eventsCarryTheIdsAndPluginInformation() throws Exception {
        consent();
        sdk.init(true, true);
        settle();
        sdk.setUserId("facebook", "fb-7");
        sdk.addExternalId("steam", "s-1");
        sdk.addExternalId("epic", "e-1");
        // epic is removed, so only steam is left in externalIds.
        sdk.removeExternalId("epic");
        sdk.setPluginInformation("Unity", "2.1");
        sdk.setApplicationPackageName("com.example.game");
        // Without full logging, getLog would not hold the event checked below.
        LoggingUtil.fullLogging = true;
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();

        JsonObject data = lastData("levelStart");
        assertEquals(sdk.getPelradexUID(), data.get("uid").getAsString());
        assertEquals(sdk.getDeviceId(), data.get("deviceId").getAsString());
        assertEquals("[{\"provider\":\"steam\",\"id\":\"s-1\"}]", data.get("externalIds").toString());
        assertEquals("{\"provider\":\"facebook\",\"userId\":\"fb-7\"}", data.get("externalUserId").toString());
        assertEquals("Unity", data.get("pluginName").getAsString());
        assertEquals("com.example.game", data.get("packageName").getAsString());
        assertEquals(1, sdk.getFeatureVersionId("socialLogin"));
        assertTrue(sdk.getLog().contains("levelStart"));
        sdk.clearLog();
        assertFalse(sdk.getLog().contains("levelStart"));
    }

    @Test
    public void aLaunchLinkIsSentAndItsRewardAndSplashScreenReachTheGame() {
        consent();
        // The reward JSON is encoded so its "+" arrives as "+" and not as a space; "chest+1" is
        // checked below.
        Uri link = Uri.parse("pelradexgame://open?token=t-1&splashscreen=welcome&reward=" + Uri.encode("[{\"id\":\"chest+1\",\"amount\":1}]"));
        Activity activity = Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, link)).create().get();
        // The activity's intent carries the link. The SDK is given that activity before onCreate
        // reads it.
        PelradexSDK.resetContext(activity);
        sdk = PelradexSDK.getInstance(activity);
        sdk.onCreate();
        settle();

        assertEquals(link.toString(), custom("deepLinkClicked").get("deepLink").getAsString());
        assertTrue(unity("RewardTokenReceived").get(0).contains("\"externalId\":\"chest+1\""));
        assertEquals("welcome", custom("requestSplashscreen").get("type").getAsString());
        assertEquals(1, unity("DeepLinkReceived").size());

        // What the activities' onNewIntent hands on.
        DeepLinkManager.requestAdjustDynamicLink(activity, Uri.parse("pelradexgame://open?type=attribution&campaign=spring"));
        settle();
        assertEquals("spring", custom("attribution").get("campaign").getAsString());
        // Still 1: the attribution link adds no further DeepLinkReceived.
        assertEquals(1, unity("DeepLinkReceived").size());
        assertTrue(ShadowLog.getLogsForTag("Adjust").get(0).msg.contains("campaign=spring"));
    }

    @Test
    public void theSameDeepLinkTwiceIsHandledOnce() {
        consent();
        // "%" and "+" in the payload are encoded; they are checked below to arrive unchanged.
        Uri link = Uri.parse("pelradexgame://open?payload=" + Uri.encode("{\"offer\":\"50%+1\"}"));
        DeepLinkManager.requestAdjustDynamicLink(context, link);
        // The same link a second time: it must produce no second request or callback.
        DeepLinkManager.requestAdjustDynamicLink(context, link);
        settle();
        assertEquals(1, received("deepLinkClicked").size());
        assertEquals(1, unity("DeepLinkReceived").size());
        assertTrue(unity("DeepLinkReceived").get(0).contains("\"payload\":{\"offer\":\"50%+1\"}"));
    }

    private void push(String message) {
        // flags 0, startId 1. The service handles the message on start.
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
        settle();
    }

    @Test
    public void pushIdsMessagesAndDismissals() throws Exception {
        consent();
        sdk.registerDevice("push-1");
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();
        assertEquals("push-1", lastData("levelStart").get("gcmId").getAsString());
        Robolectric.buildService(GCMListenerService.class).create().get().onNewToken("push-2");
        sdk.trackSpecialEvent("levelStart", new JSONObject(), null);
        settle();
        assertEquals("push-2", lastData("levelStart").get("gcmId").getAsString());

        String reward = "{\"name\":\"reward\",\"type\":\"reward\",\"action\":\"claim\",\"data\":{\"rewardType\":\"pushnotification\","
                + "\"reward\":[{\"type\":\"ITEM\",\"id\":99,\"amount\":1},{\"type\":\"EXTERNAL\",\"externalId\":\"chest\",\"amount\":1}]}}";
        String gift = "{\"name\":\"notification\",\"type\":\"notification\",\"action\":\"receive\",\"message\":\"Your gift is waiting\","
                + "\"data\":{\"title\":\"Gift\",\"uniqueNotificationId\":\"n-1\",\"currencyName\":\"Gold\",\"currencyId\":\"1\",\"reward\":50}}";
        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // While disabled, neither the reward nor the notification reaches Unity or the tray.
        sdk.disableNotifications();
        push(reward);
        push(gift);
        assertTrue(unity("RewardTokenClaimed").isEmpty());
        assertEquals(0, notifications.size());
        sdk.enableNotifications();
        push(reward);
        assertTrue(unity("RewardTokenClaimed").get(0).contains("pushnotification"));
        push(gift);
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Your gift is waiting", shadowOf(shown).getContentText());
        // The event names only the notification's id and type; the currency data stays out of it.
        assertEquals("{\"uniqueNotificationId\":\"n-1\",\"type\":\"remote\"}", custom("notificationReceived").toString());

        shown.deleteIntent.send();
        settle();
        assertEquals("{\"uniqueNotificationId\":\"n-1\",\"type\":\"remote\"}", custom("notificationDismissed").toString());
        // The dismissal is also kept in storage under notificationDataList.
        assertEquals("[{\"uniqueNotificationId\":\"n-1\",\"dismissed\":true}]", sdk.getStorageUtil().getString("notificationDataList", ""));

        // Opening it starts the game's activity, which reports the opening and hands the reward to Unity.
        sdk = PelradexSDK.getInstance(Robolectric.buildActivity(PelradexUnityActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get());
        settle();
        assertTrue(custom("notificationOpened").get("didLaunchApp").getAsBoolean());
        assertTrue(unity("OnResponseReceived").contains("{\"name\":\"reward\",\"type\":\"notificationReward\",\"action\":\"receive\","
                + "\"data\":{\"eventData\":{\"currencyName\":\"Gold\",\"currencyId\":\"1\",\"reward\":50}}}"));
    }

    @Test
    public void firebaseGetsTheGamesEventsTheInstanceIdAndRemoteConfig() throws Exception {
        consent();
        // Emptied so onCreate obtains a new id. 36 is the length of a UUID string with its
        // hyphens.
        UserIDGenerator.firebaseInstanceId = "";
        sdk.onCreate();
        settle();
        assertEquals(36, sdk.getFirebaseInstanceId().length());

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).events;
        // Events logged earlier, such as those from consent(), are counted out.
        int before = events.size();
        sdk.trackSpecialEvent("levelStart", new JSONObject().put("level", "3").put("stars", 2.7), null);
        sdk.requestServerTime();
        settle();
        // One more only: requestServerTime logs nothing to Firebase.
        assertEquals(before + 1, events.size());
        assertEquals("levelStart", events.get(before).first);
        assertEquals("3", events.get(before).second.getString("level"));
        // stars 2.7 is read back as the long 2.
        assertEquals(2, events.get(before).second.getLong("stars"));

        // The default maxLives 3 loses to the fetched 7. bonusMultiplier has no default and comes
        // from the fetch alone.
        sdk.setFirebaseRemoteConfigDefaults("{\"maxLives\": 3, \"hardMode\": true}");
        sdk.requestFirebaseRemoteConfig(0);
        settle();
        assertEquals(7, sdk.getLongFirebaseRemoteConfig("maxLives", "1"));
        assertEquals(1.5, sdk.getDoubleFirebaseRemoteConfig("bonusMultiplier", "1"), 0);
        assertTrue(sdk.getBooleanFirebaseRemoteConfig("hardMode", "false"));
    }

    @Test
    public void aRemoteConfigKeyWithNoValueGivesTheGivenDefault() {
        // No consent() here: remote config is read with the event gate still closed.
        sdk.requestFirebaseRemoteConfig(0);
        settle();
        assertEquals("none", sdk.getStringFirebaseRemoteConfig("unknownKey", "none"));
    }

    @Test
    public void exceptionsFpsAndServerTimeGoOut() {
        consent();
        sdk.onStart();
        sdk.recordCustomException("Crash", "NullPointerException", "at Game.update");
        sdk.recordFPSValue(30);
        sdk.recordFPSValue(60);
        sdk.requestServerTime();
        // 61 s of clock lets the heartbeat with the fps metrics go out in this test.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        settle();

        JsonObject error = custom("error");
        assertEquals("Crash", error.get("action").getAsString());
        assertEquals("NullPointerException", error.get("message").getAsString());
        assertEquals("at Game.update", error.get("stackTrace").getAsString());
        // averageValue 45 = (30 + 60) / 2; currentValue and maxValue are the last sample, 60.
        assertTrue(custom("heartBeat").get("metrics").toString().contains("\"name\":\"fps\",\"currentValue\":60,\"maxValue\":60,\"averageValue\":45"));
        assertTrue(unity("ServerTimeRequestSuccess").get(0).startsWith("{\"serverTime\":"));
    }
}
