package io.pelradex.sdk.network;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.encryption.message.MessagePH;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.response.ResponseEvent;
import io.pelradex.sdk.social.SocialManager;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends events to the backend: addJob sends one event (blocking), and the android-job run (TAG,
 * network required) re-sends the events persisted after failed sends.
 * <p>
 * Request: POST {base URL}/events, body {name, data, customData, queued, token, sendId,
 * retryReason}, header HASH_HEADER = MessagePH.generate(name, sendId, body). The reply carries
 * HASH_HEADER, checked with MessagePH.verify(replyBody, hash). HTTP 401 means unauthorized.
 */
public class NetworkJob extends Job {
    /**
     * setUpdateCurrent replaces a pending request with this tag, so at most one offline job is
     * queued.
     */
    public static final String TAG = "PelradexNetworkJob";
    public static final String HASH_HEADER = "X-Pelradex-Hash";

    /**
     * On failure the event gets the reason as retry reason and, unless it is a heartbeat, is
     * persisted for the job, which is then scheduled.
     */
    public void addJob(Context context, Event event, EventActionListener listener) {
        String failure = send(context, event, listener);
        if (failure == null) {
            return;
        }
        LoggingUtil.w("Sending event " + event.getName() + " failed: " + failure);
        event.setRetryReason(failure);
        // handleNetworkError runs once per event, even if the same event fails again later.
        if (!event.isNetworkErrorHandled()) {
            event.handleNetworkError(context);
            event.setNetworkErrorHandled(true);
        }
        // Persisted events come back as plain Event, so heartbeats are told by name.
        if (!"heartBeat".equals(event.getName())) {
            EventManager.getInstance(context).addToPersistenceEventDataList(event);
            try {
                // The window runs from 1 s (1000 ms) to 1 h (3,600,000 ms) after scheduling, and
                // enforced requirements keep the job from running without a connection.
                new JobRequest.Builder(TAG)
                        .setExecutionWindow(1000, 60 * 60 * 1000)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true)
                        .setUpdateCurrent(true)
                        .build()
                        .schedule();
            } catch (Exception e) {
                // A scheduling failure is only logged, and the event stays persisted for a later
                // run.
                LoggingUtil.e("Could not schedule the offline events job: " + e);
            }
        }
    }

    /**
     * Buckets go from the highest down, because clearPersistenceEventDataList lowers the bucket
     * count whichever bucket it clears. At the first failure the unsent rest of the bucket is
     * kept and the job is rescheduled.
     */
    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        final Context context = getContext();
        EventManager eventManager = EventManager.getInstance(context);
        EventActionListener listener = new EventActionListener() {
            @Override
            public void onResponse(ResponseEvent responseEvent) {
                PelradexSDK.getInstance(context).processResponseEvent(responseEvent, null);
            }
        };

        // Code synchronizing on the manager waits until the whole pass ends, so buckets cannot
        // shift mid-loop.
        synchronized (eventManager) {
            for (int bucket = eventManager.getPersistenceListSize(); bucket > 0; bucket--) {
                ArrayList<Event> events = eventManager.getPersistenceEventsList(bucket);
                for (int i = 0; i < events.size(); i++) {
                    // Each re-sent event goes out with queued true, which tells it apart from a
                    // live send.
                    events.get(i).setQueued(true);
                    String failure = send(context, events.get(i), listener);
                    if (failure != null) {
                        events.get(i).setRetryReason(failure);
                        // The failed event and everything after it are kept. For example, a bucket
                        // of 5 failing at index 2 keeps events 2, 3 and 4.
                        eventManager.savePersistenceEventsList(new ArrayList<>(events.subList(i, events.size())), bucket);
                        // Lower buckets are left as they are until the next run.
                        return Result.RESCHEDULE;
                    }
                }
                // A bucket is cleared only after every event in it was answered.
                eventManager.clearPersistenceEventDataList(events, bucket);
            }
        }
        return Result.SUCCESS;
    }

    /**
     * Returns null once the backend has answered (a reply whose hash fails is logged and dropped),
     * otherwise the reason the send failed.
     */
    private static String send(Context context, Event event, EventActionListener listener) {
        String reply;
        String hash;
        String unauthorizedData = null;
        HttpURLConnection connection = null;
        try {
            // A fresh sendId is taken for every attempt and goes into both the body and the hash.
            long sendId = EventManager.getInstance(context).getSendId();
            JsonObject request = new JsonObject();
            request.addProperty("name", event.getName());
            request.add("data", event.data);
            request.add("customData", event.customData);
            request.addProperty("queued", event.isQueued());
            request.addProperty("token", event.getSpilToken());
            request.addProperty("sendId", sendId);
            request.addProperty("retryReason", event.getRetryReason());
            String body = request.toString();

            String subDomain = PelradexConfigManager.getInstance(context).spil.subDomain;
            URL url = new URL(PelradexSDK.getInstance(context).getEnvironment().getBaseUrl(subDomain) + "/events");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The hash covers name, sendId and this exact body string, so the body must not change
            // after this line.
            connection.setRequestProperty(HASH_HEADER, MessagePH.generate(event.getName(), String.valueOf(sendId), body));
            OutputStream out = connection.getOutputStream();
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            out.write(body.getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Only 200 and 401 are read, and any other status counts as a failure that gets the
            // event retried.
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_UNAUTHORIZED) {
                return "HTTP " + status;
            }
            // getInputStream throws for status 400 and above, so the 401 body is read from the
            // error stream.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            reply = bytes.toString("UTF-8");
            hash = connection.getHeaderField(HASH_HEADER);
            if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 reply that is not JSON throws here and counts as a failed send. optString
                // makes a missing data key non-null, so any parsed 401 is handled as unauthorized.
                unauthorizedData = new JSONObject(reply).optString("data");
            }
        } catch (Exception e) {
            // Any exception, including a 15 s (15000 ms) connect or read timeout, becomes the
            // failure reason.
            return e.toString();
        } finally {
            // This also runs on the early returns above, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // A reply is verified before any use, and a mismatch still returns null, so that event is
        // not retried.
        if (!MessagePH.verify(reply, hash)) {
            LoggingUtil.e("Dropped the reply to " + event.getName() + ": its hash does not match");
        } else if (unauthorizedData != null) {
            SocialManager.getInstance(context).processUnauthorizedResponse(unauthorizedData);
        } else {
            // The event is recorded as recently sent only after a verified, authorized reply.
            EventManager.getInstance(context).addToRecentSentEvents(event);
            EventManager.getInstance(context).saveRecentEvents();
            if (listener != null) {
                listener.onResponse(ResponseEvent.Build(reply));
            }
        }
        return null;
    }
}
