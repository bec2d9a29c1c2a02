package io.pelradex.sdk.network;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Gives android-job the NetworkJob that re-sends the persisted events.
 */
public class NetworkJobCreator implements JobCreator {
    @Override
    public Job create(@NonNull String tag) {
        // Any other tag gets null, which tells android-job that this creator does not build it.
        return NetworkJob.TAG.equals(tag) ? new NetworkJob() : null;
    }
}
