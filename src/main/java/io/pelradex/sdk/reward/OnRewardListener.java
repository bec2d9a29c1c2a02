package io.pelradex.sdk.reward;

import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONArray;

// Native receiver for RewardCallbacks; when set, Unity gets nothing.
public interface OnRewardListener {
    /**
     * A failed claim reports only the reward type and the error, without the token or the items.
     */
    void onRewardTokenReceived(String token, JSONArray items, String rewardType);
    void onRewardTokenClaimed(JSONArray items, String rewardType);
    void onRewardTokenClaimFailed(String rewardType, ErrorCodes error);
    void onNotificationReceived(String notification);
}
