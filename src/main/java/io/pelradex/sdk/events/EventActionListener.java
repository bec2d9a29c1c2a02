package io.pelradex.sdk.events;

import io.pelradex.sdk.events.response.ResponseEvent;

/**
 * Receives the response to a tracked event. With skipProcessing set, EventManager passes the
 * response on without running its processData first.
 */
public abstract class EventActionListener {
    /**
     * Must be set before the response arrives, because EventManager reads it at that point.
     */
    public boolean skipProcessing = false;

    public abstract void onResponse(ResponseEvent responseEvent);
}
