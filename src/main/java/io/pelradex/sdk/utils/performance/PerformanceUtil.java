package io.pelradex.sdk.utils.performance;

import android.content.Context;

import io.pelradex.sdk.models.performance.PerformanceMetric;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Collects performance samples between two heartbeats: the app's used Java heap in megabytes
 * ("memory", sampled by the SDK's timer) and the frame rate the game reports ("fps").
 */
public class PerformanceUtil {
    private static PerformanceUtil instance;

    private final LinkedHashMap<String, PerformanceMetric> metrics = new LinkedHashMap<>();

    /**
     * context is not used. The first call creates the single instance.
     */
    public static synchronized PerformanceUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PerformanceUtil();
        }
        return instance;
    }

    public void recordPerformanceStats() {
        Runtime runtime = Runtime.getRuntime();
        // Converts bytes to MiB. For example, 50 MiB total minus 20 MiB free records 30.0.
        addValue("memory", (runtime.totalMemory() - runtime.freeMemory()) / (1024.0 * 1024.0));
    }

    public void recordFPSValue(double fps) {
        addValue("fps", fps);
    }

    /**
     * A copy of the metrics recorded since the last clearMetrics, in the order first recorded.
     */
    public synchronized ArrayList<PerformanceMetric> populatePerformanceMetrics() {
        // The list is new, but the PerformanceMetric objects are the live ones, so values added
        // before clearMetrics also show in them.
        return new ArrayList<>(metrics.values());
    }

    public synchronized void clearMetrics() {
        metrics.clear();
    }

    /**
     * Synchronised with populate and clear, so the timer and the game can record from different
     * threads.
     */
    private synchronized void addValue(String name, double value) {
        PerformanceMetric metric = metrics.get(name);
        if (metric == null) {
            metric = new PerformanceMetric(name);
            metrics.put(name, metric);
        }
        metric.addValue(value);
    }
}
