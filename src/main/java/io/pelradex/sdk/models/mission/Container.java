/*
 * Pairs a container id with its reward list; rewards has no default, so it can be null.
 */
package io.pelradex.sdk.models.mission;

import io.pelradex.sdk.models.reward.Reward;

import java.util.ArrayList;

public class Container {
    private String containerId;
    private ArrayList<Reward> rewards;

    public ArrayList<Reward> getRewards() {
        return rewards;
    }

    public String getContainerId() {
        return containerId;
    }
}
