/*
 * Runs the SDK's Unity activity classes under Robolectric. Each must start the SDK and its
 * session, pass bridge calls on to the test server, and keep working after a stop and start.
 * Further tests deliver a deep link to an activity that is already running. They also send an
 * event stored while offline through `NetworkJob`, once the SDK's singletons are cleared.
 * `settle()`, `received()`, `consent()` and `server` come from `SdkTestBase`.
 */
package io.pelradex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import io.pelradex.server.GameServer;
import io.pelradex.sdk.activities.PelradexUnityActivity;
import io.pelradex.sdk.activities.PelradexUnityActivityWithAN;
import io.pelradex.sdk.activities.PelradexUnityActivityWithPrime;
import io.pelradex.sdk.activities.interfaces.PelradexActivityInterface;
import io.pelradex.sdk.network.NetworkJob;
import io.pelradex.sdk.utils.session.SessionUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivitiesTest extends SdkTestBase {

    /**
     * Unity's player launches the activity; the SDK starts with it, a bridge call reaches the
     * server, and a stop and start leave it usable.
     */
    private void launchAndTrack(Class<? extends Activity> type) {
        // `setup()` drives the activity through create, start and resume. The SDK is fetched with
        // the activity as context, so the test checks the instance the activity started.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        PelradexActivityInterface bridge = (PelradexActivityInterface) controller.get();
        sdk = PelradexSDK.getInstance(controller.get());
        assertTrue(sdk.isAppRunning());
        assertTrue(SessionUtil.isSessionStarted());

        bridge.savePrivValue(3);
        // The bridge takes the event data as a JSON string. It arrives parsed under `customData`,
        // with "1" still a string.
        bridge.trackEvent("levelStart", "{\"level\":\"1\"}");
        settle();
        assertEquals("1", received("levelStart").get(0).getAsJsonObject("customData").get("level").getAsString());

        // `isAppRunning()` drops once the activity is paused and stopped. The later resume must
        // leave the bridge able to send again.
        controller.pause().stop();
        assertFalse(sdk.isAppRunning());
        controller.start().resume();
        // The string "null" is accepted as event data, and the event is still delivered exactly
        // once.
        bridge.trackEvent("levelComplete", "null");
        settle();
        assertEquals(1, received("levelComplete").size());
    }

    @Test
    public void thePlainActivityStartsTheSdkAndBridgesCalls() {
        launchAndTrack(PelradexUnityActivity.class);
    }

    @Test
    public void theAndroidNativeActivityStartsTheSdkAndBridgesCalls() {
        launchAndTrack(PelradexUnityActivityWithAN.class);
    }

    @Test
    public void thePrimeActivityStartsTheSdkAndBridgesCalls() {
        launchAndTrack(PelradexUnityActivityWithPrime.class);
    }

    @Test
    public void aDeepLinkDeliveredToTheRunningActivityIsHandled() {
        // Consent comes first so the `deepLinkClicked` event may be sent. `newIntent` reaches the
        // running activity, which reports the full URI as `customData.deepLink`.
        ActivityController<PelradexUnityActivity> controller = Robolectric.buildActivity(PelradexUnityActivity.class).setup();
        sdk = PelradexSDK.getInstance(controller.get());
        consent();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelradexgame://running?level=3")));
        settle();
        assertEquals("pelradexgame://running?level=3", received("deepLinkClicked").get(0).getAsJsonObject("customData").get("deepLink").getAsString());
    }

    @Test
    public void anOfflineEventIsSentByTheApplicationsJobAfterARestart() throws Exception {
        // With the server stopped, the event cannot be sent. It must be kept and a `NetworkJob`
        // scheduled for it.
        consent();
        server.stop();
        sdk.trackSpecialEvent("levelFailed", new org.json.JSONObject(), null);
        settle();

        // A new process: the SDK's state is gone, the application class registered the job's creator.
        clearSingletons();
        // The new server gets a new address, and the system property tells the SDK where to send.
        server = new GameServer(ASSETS);
        System.setProperty("pelradex.backendUrl", server.start());
        // `next()` throws if no job was scheduled, so the test fails here if the offline send left
        // none. The job is run at once and synchronously through `JobProxy.Common`.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(NetworkJob.TAG).iterator().next();
        new JobProxy.Common(context, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
        assertEquals(1, received("levelFailed").size());
    }
}
