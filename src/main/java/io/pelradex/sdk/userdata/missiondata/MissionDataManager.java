/*
 * Keeps the player's container and mission progress inside the UserData held by the
 * UserDataManager singleton, and lets the game read it with an optional status filter. Updates and
 * claims go through updateProgress and resets go straight to saveAndSend. saveAndSend bumps the
 * version and meta, stores the data, sends the updateUserMissionData event with a copy whose
 * statuses use spaces, and fires missionDataUpdated. Claims also grant the configured rewards
 * through PlayerDataManager and then send one updatePlayerData event through PlayerDataSending.
 * The getters assume user data is loaded; the writers report LoadFailed when it is not.
 */
package io.pelradex.sdk.userdata.missiondata;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.mission.MissionConfigurationManager;
import io.pelradex.sdk.models.mission.Container;
import io.pelradex.sdk.models.mission.Mission;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.userdata.playerdata.PlayerDataManager;
import io.pelradex.sdk.userdata.playerdata.functions.PlayerDataSending;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;

/**
 * The player's container and mission progress, kept in the stored user data. Every change is
 * stored with a new version, sent as "updateUserMissionData" and reported as MissionDataUpdated.
 */
public class MissionDataManager {

    /**
     * Filter of the progress getters; NULL takes every entry.
     */
    public enum Status {
        NULL,
        /**
         * Compared with the stored status string by its name, so only entries whose status is
         * exactly "CLAIMED" match; a spelling with a space or another case does not.
         */
        CLAIMED
    }

    /**
     * Used only to reach the SDK singletons; every read and write goes to the UserDataManager's
     * current user data, with no copy kept here.
     */
    private Context context;

    public MissionDataManager(Context context) {
        this.context = context;
    }

    /**
     * Takes the server's mission section into the user data, which processRequestUserData stores
     * afterwards. Null (an empty section) keeps the local progress.
     */
    public void processMissionData(MissionData missionData) {
        if (missionData != null) {
            UserDataManager.getInstance(context).getUserData().setMissionData(missionData);
        }
    }

    /**
     * Builds a new list on each call, so removing from the result leaves stored progress alone.
     * The entries are the stored objects, though, so editing them changes the user data in memory.
     * There is no null check: unloaded user data throws, and a null status fails at status.name().
     */
    public ArrayList<ContainerProgress> getUserAllContainerProgress(Status status) {
        ArrayList<ContainerProgress> result = new ArrayList<>();
        for (ContainerProgress containerProgress : UserDataManager.getInstance(context).getUserData().getMissionData().getContainerProgress()) {
            // Example: with status CLAIMED and stored statuses "CLAIMED" and "ACTIVE", only the
            // first entry is returned.
            if (status == Status.NULL || status.name().equals(containerProgress.getStatus())) {
                result.add(containerProgress);
            }
        }
        return result;
    }

    /**
     * Filters the mission list the same way getUserAllContainerProgress filters containers.
     */
    public ArrayList<MissionProgress> getUserAllMissionProgress(Status status) {
        ArrayList<MissionProgress> result = new ArrayList<>();
        for (MissionProgress missionProgress : UserDataManager.getInstance(context).getUserData().getMissionData().getMissionProgress()) {
            if (status == Status.NULL || status.name().equals(missionProgress.getStatus())) {
                result.add(missionProgress);
            }
        }
        return result;
    }

    /**
     * Progress-only write: the given entries replace or join the stored ones, and no reward is
     * granted whatever their status says.
     */
    public void updateContainerAndMissionProgress(ArrayList<ContainerProgress> containerProgress, ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        updateProgress(containerProgress, missionProgress, false, reason, reasonDetails, location, transactionId);
    }

    public void updateContainerProgress(ArrayList<ContainerProgress> containerProgress, String reason, String reasonDetails, String location, String transactionId) {
        updateProgress(containerProgress, null, false, reason, reasonDetails, location, transactionId);
    }

    public void updateMissionProgress(ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        updateProgress(null, missionProgress, false, reason, reasonDetails, location, transactionId);
    }

    /**
     * A claim uses the stored entry when one exists, so for ids already stored only the id of the
     * argument matters.
     */
    public void claimContainersReward(ArrayList<ContainerProgress> containerProgress, String reason, String reasonDetails, String location, String transactionId) {
        updateProgress(containerProgress, null, true, reason, reasonDetails, location, transactionId);
    }

    public void claimMissionsReward(ArrayList<MissionProgress> missionProgress, String reason, String reasonDetails, String location, String transactionId) {
        updateProgress(null, missionProgress, true, reason, reasonDetails, location, transactionId);
    }

    /**
     * Replaces the whole mission section with a fresh MissionData and saves it through saveAndSend
     * with reason "Reset" and an empty change set. No reward or player data event follows.
     */
    public void resetMissionData() {
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        userData.setMissionData(new MissionData());
        saveAndSend(userData, new UpdatedMissionData(), "Reset", null, null, null);
    }

    /**
     * Entries replace the stored ones with the same id, or are added. A claim marks the stored
     * entry CLAIMED and grants the rewards its configuration lists; an entry already CLAIMED is
     * skipped, so rewards are granted once. The rewards are applied without their own events, then
     * reported in one updatePlayerData event and one PlayerDataUpdated with the claimed ids.
     * A claim of an id the configuration does not hold is skipped: nothing is stored, sent or
     * reported for it.
     */
    private void updateProgress(ArrayList<ContainerProgress> containers, ArrayList<MissionProgress> missions, boolean claim,
                                String reason, String reasonDetails, String location, String transactionId) {
        // Checked before any change, so missing user data leaves nothing half applied; the caller
        // hears userDataError(LoadFailed) instead.
        UserData userData = UserDataManager.getInstance(context).getUserData();
        if (userData == null) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
            return;
        }
        // updatedMissionData collects the entries actually written, for missionDataUpdated.
        // updatedUserData collects the claimed ids and the granted currencies and items, for
        // playerDataUpdated.
        UpdatedMissionData updatedMissionData = new UpdatedMissionData();
        UpdatedUserData updatedUserData = new UpdatedUserData();

        if (containers != null) {
            ArrayList<ContainerProgress> stored = userData.getMissionData().getContainerProgress();
            for (ContainerProgress containerProgress : containers) {
                // The linear search has no break, so if the stored list holds an id twice, the
                // last match is the one replaced. Example: stored ids A, B, A and an incoming A
                // give index 2.
                int index = -1;
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i).getContainerId().equals(containerProgress.getContainerId())) {
                        index = i;
                    }
                }
                // A claim works on the stored object, so its other fields survive; only when the
                // id is not stored yet is the incoming entry itself marked and added.
                if (claim) {
                    if (index >= 0) {
                        containerProgress = stored.get(index);
                    }
                    Container container = MissionConfigurationManager.getInstance(context).getContainerConfiguration(containerProgress.getContainerId());
                    // The continue also skips the store step below, so an already claimed entry is
                    // not listed again in updatedMissionData, even though saveAndSend still runs
                    // and sends the full data.
                    if (container == null || Status.CLAIMED.name().equals(containerProgress.getStatus())) {
                        continue;
                    }
                    // Marking the stored object changes the user data in memory at once; it is
                    // written to storage only by saveAndSend, after both loops.
                    containerProgress.setStatus(Status.CLAIMED.name());
                    updatedUserData.claimedContainers.add(containerProgress.getContainerId());
                    grantRewards(container.getRewards(), updatedUserData, reason, reasonDetails, location, transactionId);
                }
                // For a claim on a stored id this sets the same object back, which changes
                // nothing. For a progress update it swaps in the caller's object, so later edits
                // to that object reach the stored data.
                if (index >= 0) {
                    stored.set(index, containerProgress);
                } else {
                    stored.add(containerProgress);
                }
                updatedMissionData.getContainerProgressList().add(containerProgress);
            }
        }

        // Missions follow the same rules as containers and are handled after all containers, so
        // within one call container rewards are granted first.
        if (missions != null) {
            ArrayList<MissionProgress> stored = userData.getMissionData().getMissionProgress();
            for (MissionProgress missionProgress : missions) {
                int index = -1;
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i).getMissionId().equals(missionProgress.getMissionId())) {
                        index = i;
                    }
                }
                if (claim) {
                    if (index >= 0) {
                        missionProgress = stored.get(index);
                    }
                    Mission mission = MissionConfigurationManager.getInstance(context).getMissionConfiguration(missionProgress.getMissionId());
                    if (mission == null || Status.CLAIMED.name().equals(missionProgress.getStatus())) {
                        continue;
                    }
                    missionProgress.setStatus(Status.CLAIMED.name());
                    updatedUserData.claimedMissions.add(missionProgress.getMissionId());
                    grantRewards(mission.getRewards(), updatedUserData, reason, reasonDetails, location, transactionId);
                }
                if (index >= 0) {
                    stored.set(index, missionProgress);
                } else {
                    stored.add(missionProgress);
                }
                updatedMissionData.getMissionProgressList().add(missionProgress);
            }
        }

        // Runs even when every entry was skipped, so a call that changes nothing still bumps the
        // version and sends the full mission data.
        saveAndSend(userData, updatedMissionData, reason, reasonDetails, location, transactionId);

        // sendUpdatePlayerDataEvent takes every currency and item with a non-zero delta, including
        // those left by grantRewards, and resets those deltas before playerDataUpdated fires.
        if (!updatedUserData.claimedContainers.isEmpty() || !updatedUserData.claimedMissions.isEmpty()) {
            PlayerDataManager playerDataManager = UserDataManager.getInstance(context).getPlayerDataManager();
            PlayerDataSending.sendUpdatePlayerDataEvent(context, playerDataManager.gson, userData, null, reason, reasonDetails, location, transactionId, null, null);
            PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataUpdated(reason, updatedUserData,
                    playerDataManager.getWallet(), playerDataManager.getInventory());
        }
    }

    /**
     * CURRENCY rewards go to the wallet, ITEM and GACHA rewards to the inventory; other types are
     * not granted here.
     */
    private void grantRewards(ArrayList<Reward> rewards, UpdatedUserData updatedUserData, String reason, String reasonDetails, String location, String transactionId) {
        // Null rewards grant nothing; a reward with a null type would throw at equals.
        if (rewards == null) {
            return;
        }
        PlayerDataManager playerDataManager = UserDataManager.getInstance(context).getPlayerDataManager();
        for (Reward reward : rewards) {
            // Each grant returns an UpdatedUserData or null, and only its currencies and items are
            // merged into the shared result.
            UpdatedUserData granted = null;
            if (reward.type.equals(PlayerDataManager.Currency)) {
                granted = playerDataManager.updateWallet(reward.id, reward.amount, reason, reasonDetails, location, transactionId, null, true);
            } else if (reward.type.equals(PlayerDataManager.Item) || reward.type.equals(PlayerDataManager.GachaCheck)) {
                granted = playerDataManager.updateInventoryWithItem(reward.id, reward.amount, PlayerDataManager.Add, reason, reasonDetails, location, transactionId, null, true);
            }
            // A null result, as for any other reward type, adds nothing. Example: rewards CURRENCY
            // gold 50 and ITEM sword 1 lead to one wallet call and one inventory call, and both
            // results' lists are appended in that order.
            if (granted != null) {
                updatedUserData.currencies.addAll(granted.currencies);
                updatedUserData.items.addAll(granted.items);
            }
        }
    }

    /**
     * Order matters here: the version and meta are updated before updateUserData stores them, and
     * the event is built afterwards so that DeviceVersions carries the new versions.
     */
    private void saveAndSend(UserData userData, UpdatedMissionData updatedMissionData, String reason, String reasonDetails, String location, String transactionId) {
        Gson gson = PelradexSDK.getInstance(context).getGson();
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);

        // The server gets statuses with spaces where the game may use underscores, as in
        // mergeUserData; the stored progress keeps its own spelling.
        MissionData missionData = gson.fromJson(gson.toJson(userData.getMissionData()), MissionData.class);
        // The copy comes from a Gson round trip, so editing its statuses leaves the stored
        // progress untouched. Example: a stored "IN_PROGRESS" goes out as "IN PROGRESS".
        for (ContainerProgress containerProgress : missionData.getContainerProgress()) {
            if (containerProgress.getStatus() != null) {
                containerProgress.setStatus(containerProgress.getStatus().replace("_", " "));
            }
        }
        for (MissionProgress missionProgress : missionData.getMissionProgress()) {
            if (missionProgress.getStatus() != null) {
                missionProgress.setStatus(missionProgress.getStatus().replace("_", " "));
            }
        }

        // The event holds the caller's four reason fields, the space-spelled mission data as a
        // JSON object and the device versions.
        Event event = new Event(context);
        event.setName("updateUserMissionData");
        event.addCustomData(PlayerDataManager.Reason, reason);
        event.addCustomData(PlayerDataManager.ReasonDetails, reasonDetails);
        event.addCustomData(PlayerDataManager.Location, location);
        event.addCustomData(PlayerDataManager.TransactionId, transactionId);
        event.addCustomData(UserDataManager.MissionData, (JsonObject) gson.toJsonTree(missionData));
        event.addCustomData(UserDataManager.DeviceVersions, UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
        PelradexSDK.getInstance(context).trackEvent(event, null);

        // The callback gets the change set plus the full stored lists, read again through the
        // getters; these keep the local spelling with underscores, unlike the event.
        PelradexSDK.getInstance(context).getUserDataCallbacks().missionDataUpdated(reason, updatedMissionData,
                gson.toJson(getUserAllContainerProgress(Status.NULL)), gson.toJson(getUserAllMissionProgress(Status.NULL)));
    }
}
