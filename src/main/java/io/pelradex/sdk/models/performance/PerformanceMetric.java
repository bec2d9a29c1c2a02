package io.pelradex.sdk.models.performance;

/**
 * A sampled metric. Gson writes the same keys that BasePerformanceStats writes by hand; the sample
 * count only feeds the average and is not sent.
 */
public class PerformanceMetric {
    private String name;
    private double currentValue;
    private double maxValue;
    private double averageValue;
    private double totalValue;
    private transient int samples;

    public PerformanceMetric(String name) {
        this.name = name;
    }

    public void addValue(double value) {
        currentValue = value;
        // The first sample always sets the max, so an all-negative series never keeps the default
        // 0 as its max.
        if (samples == 0 || value > maxValue) {
            maxValue = value;
        }
        totalValue += value;
        samples++;
        // For example, samples 4, 8 and 3 give total 15, max 8 and average 5.
        averageValue = totalValue / samples;
    }

    public String getName() {
        return name;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getAverageValue() {
        return averageValue;
    }

    public double getTotalValue() {
        return totalValue;
    }

    /**
     * A step inside a point in game, sent under "subPoints".
     */
    public static class PerformanceSubPoints {
        public String pointInGame;
        public long timeSincePreviousStep;
    }
}
