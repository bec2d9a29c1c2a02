package io.pelradex.sdk.models.feature;

/**
 * One entry of the features list sent at initialisation.
 */
public class Feature {
    private String name;
    private boolean enabled;
    /**
     * There are no setters, so values are set only by reflection.
     */
    private long versionId;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getVersionId() {
        return versionId;
    }
}
