package io.pelradex.sdk.utils.thread;

import android.content.Context;
import android.os.HandlerThread;

/**
 * The SDK's background thread; PelradexSDK builds its handler on this thread's looper.
 */
public class PelradexHandlerThread extends HandlerThread {
    /**
     * The name labels the thread. Its looper exists only after start().
     */
    public PelradexHandlerThread(String name) {
        super(name);
    }

    public void setContext(Context context) {
    }
}
