/*
 * Declares what a native app implements to receive user data events in place of Unity: loads and
 * errors, merge conflicts and their outcomes, player and mission data updates, game state changes
 * and other users' game states.
 */
package io.pelradex.sdk.userdata;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.utils.error.ErrorCodes;

import org.json.JSONObject;

// Native receiver for UserDataCallbacks; when set, Unity gets nothing.
public interface OnUserDataListener {
    void UserDataAvailable(String wallet, String inventory, String gachaContainer, String activeMissionProgressInfo);
    void UserDataError(ErrorCodes errorCode);
    void UserDataMergeConflict(JSONObject localData, JSONObject remoteData);
    void UserDataMergeSuccessful(String wallet, String inventory, String gachaContainer, String activeMissionProgressInfo);
    void UserDataMergeFailed(JSONObject mergeData, String mergeString);
    void UserDataLockError();
    void UserDataSyncError();
    void UserDataHandleMerge(String mergeError);
    /**
     * The wallet and inventory arrive as strings beside the UpdatedUserData that lists what
     * changed; after a claim, MissionDataManager supplies the player data manager's current wallet
     * and inventory.
     */
    void PlayerDataUpdated(String reason, UpdatedUserData updatedUserData, String wallet, String inventory);
    void PlayerDataNewUniqueItem(UniquePlayerItem uniquePlayerItem);
    void PlayerDataEmptyGacha();
    void GameStateUpdated(String sessionId);
    /**
     * The last two strings hold container and mission progress; in MissionDataManager's
     * missionDataUpdated call they are the full stored lists as Gson JSON.
     */
    void MissionDataUpdated(String reason, UpdatedMissionData updatedMissionData, String containersInfo, String activeMissionsProgressInfo);
    void OtherUsersGameStateLoaded(String userId, JSONObject gameStateData);
}
