/*
 * Each public method here forwards one user-data event to one of two routes, fixed by whether a
 * listener was passed at construction. With a listener, the listener method of the same event is
 * called with the raw arguments. Without one, the arguments are packed into a JSON string and
 * passed to UnitySendMessage under a method name matching the event. Some events with no data send
 * an empty message instead. Model objects are turned into nested JSON by serialising them with
 * Gson and parsing the text back into a JSONObject. userDataError is the one exception: it builds
 * its JSON before choosing a route and also posts it to the web view bridge when an activity is
 * open.
 */
package io.pelradex.sdk.userdata;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import io.pelradex.sdk.models.userdata.UpdatedUserData;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.ContainerProgress;
import io.pelradex.sdk.models.userdata.mission.MissionProgress;
import io.pelradex.sdk.models.userdata.mission.UpdatedMissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes user-data events either to a registered Java listener or, when none is set, to the Unity
 * object "PelradexSDK" as a JSON string; a missing Unity runtime surfaces as NoClassDefFoundError
 * and is only logged.
 */
public class UserDataCallbacks {
    /**
     * Set only by the one-argument constructor, and no setter is shown, so the route an instance
     * uses never changes after construction. A null here sends every event to Unity.
     */
    private OnUserDataListener userDataListener = null;

    /**
     * Leaves the listener null, so every event from this instance takes the Unity route.
     */
    public UserDataCallbacks() {

    }

    public UserDataCallbacks(OnUserDataListener pListener) {
        this.userDataListener = pListener;
    }

    /**
     * The four strings are stored as JSON string values, not parsed, so any JSON text inside them
     * reaches Unity escaped. The gacha container argument goes under "containers" and the mission
     * progress argument under "missions".
     */
    public void userDataAvailable(String pWallet, String pInventory, String pGachaContainer, String pActiveMissionProgressInfo) {
        if (userDataListener != null) {
            userDataListener.UserDataAvailable(pWallet, pInventory, pGachaContainer, pActiveMissionProgressInfo);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("wallet", pWallet);
                params.put("inventory", pInventory);
                params.put("containers", pGachaContainer);
                params.put("missions", pActiveMissionProgressInfo);
                // Without the Unity runtime this call fails with NoClassDefFoundError. The catch
                // below takes it, so the event is logged and dropped, and the caller gets no
                // signal.
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataAvailable", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * reason must be non-null: getId would throw a NullPointerException that the catch does not
     * cover. The same JSON text goes to Unity and to the web view, while the listener receives the
     * enum itself.
     */
    public void userDataError(ErrorCodes reason) {
        LoggingUtil.d("Player data error with reason: " + reason);
        try {
            Gson gson = new Gson();
            JSONObject error = new JSONObject();
            error.put("id", reason.getId());
            error.put("name", reason.getName());
            error.put("message", reason.getMessage());
            // The error context is serialised with Gson and reparsed so that it nests as an
            // object. A null context serialises to "null", which the JSONObject constructor
            // rejects with JSONException. In that case the event reaches neither the listener,
            // Unity nor the web view.
            error.put("errorContext", new JSONObject(gson.toJson(reason.getErrorContext())));

            if (userDataListener != null) {
                userDataListener.UserDataError(reason);
            } else {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataError", error.toString());
            }
            // This runs after either route, so the web view is told even when a listener handled
            // the event. If the Unity send has already thrown, the catch skips this step.
            if (WebViewActivity.getActivity() != null) {
                WebViewActivity.getActivity().javascriptBridge.nativeMessage("userDataError", error.toString());
            }
        } catch (NoClassDefFoundError | JSONException e) {
            LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
        }
    }

    /**
     * pLocalData must be non-null because toString is called on it for the log before any routing.
     * pRemoteData is concatenated and so tolerates null. In the Unity payload both objects nest as
     * JSON objects, not strings.
     */
    public void userDataMergeConflict(JSONObject pLocalData, JSONObject pRemoteData) {
        LoggingUtil.d("Merge conflict detected. Local data: " + pLocalData.toString() + "\n Remote data: " + pRemoteData);
        if (userDataListener != null) {
            userDataListener.UserDataMergeConflict(pLocalData, pRemoteData);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("localData", pLocalData);
                params.put("remoteData", pRemoteData);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeConflict", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * Uses the same payload keys as userDataAvailable, so Unity can parse both events with one
     * shape. Only the method name differs.
     */
    public void userDataMergeSuccessful(String pWallet, String pInventory, String pGachaContainer, String pActiveMissionProgressInfo) {
        LoggingUtil.d("User data merge successful!");
        if (userDataListener != null) {
            userDataListener.UserDataMergeSuccessful(pWallet, pInventory, pGachaContainer, pActiveMissionProgressInfo);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("wallet", pWallet);
                params.put("inventory", pInventory);
                params.put("containers", pGachaContainer);
                params.put("missions", pActiveMissionProgressInfo);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeSuccessful", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * pMergeString is sent under the key "mergeType". pMergeData nests as an object.
     */
    public void userDataMergeFailed(JSONObject pMergeData, String pMergeString) {
        LoggingUtil.d("User data merge failed!");
        if (userDataListener != null) {
            userDataListener.UserDataMergeFailed(pMergeData, pMergeString);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("mergeData", pMergeData);
                params.put("mergeType", pMergeString);
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataMergeFailed", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * No JSON is built here, so only the missing-Unity error needs catching. The message is empty
     * because the event carries no data.
     */
    public void userDataLockError() {
        LoggingUtil.d("Lock error occurred!");
        if (userDataListener != null) {
            userDataListener.UserDataLockError();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataLockError", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    public void userDataSyncError() {
        LoggingUtil.d("Sync error occurred!");
        if (userDataListener != null) {
            userDataListener.UserDataSyncError();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataSyncError", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * mergeError is passed as the whole Unity message, with no JSON wrapping.
     */
    public void userDataHandleMerge(String mergeError) {
        if (userDataListener != null) {
            userDataListener.UserDataHandleMerge(mergeError);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "UserDataHandleMerge", mergeError);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The listener gets the UpdatedUserData object itself, while Unity gets a flattened copy. The
     * currencies, items and uniqueItems lists must be non-null: a for-each over null throws a
     * NullPointerException that the catch does not cover. An empty list sends an empty array.
     */
    public void playerDataUpdated(String reason, UpdatedUserData pUpdatedUserData, String pWallet, String pInventory) {
        if (userDataListener != null) {
            userDataListener.PlayerDataUpdated(reason, pUpdatedUserData, pWallet, pInventory);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject params = new JSONObject();
                params.put("reason", reason);
                params.put("bundleId", pUpdatedUserData.bundleId);
                params.put("gachaId", pUpdatedUserData.gachaId);

                ArrayList<PlayerCurrency> playerCurrenciesList = pUpdatedUserData.currencies;
                JSONArray playerCurrenciesJ = new JSONArray();
                for (PlayerCurrency playerCurrency : playerCurrenciesList) {
                    // Each element goes to text with Gson and is parsed back so that it nests as
                    // an object; an element that serialises to "null" raises JSONException.
                    playerCurrenciesJ.put(new JSONObject(gson.toJson(playerCurrency)));
                }
                params.put("currencies", playerCurrenciesJ);

                ArrayList<PlayerItem> playerItemsList = pUpdatedUserData.items;
                JSONArray playerItemsJ = new JSONArray();
                for (PlayerItem playerItem : playerItemsList) {
                    playerItemsJ.put(new JSONObject(gson.toJson(playerItem)));
                }
                params.put("items", playerItemsJ);

                ArrayList<UniquePlayerItem> uniquePlayerItemsList = pUpdatedUserData.uniqueItems;
                JSONArray uniquePlayerItemsJ = new JSONArray();
                for (UniquePlayerItem uniquePlayerItem : uniquePlayerItemsList) {
                    uniquePlayerItemsJ.put(new JSONObject(gson.toJson(uniquePlayerItem)));
                }
                params.put("uniqueItems", uniquePlayerItemsJ);

                // perkItems is optional. When null, the key is left out of the payload entirely
                // instead of being sent as an empty array.
                if(pUpdatedUserData.perkItems!=null){
                    // Unlike the lists above, the perk list is serialised as a whole in one Gson
                    // call and parsed as a single JSON array.
                    JSONArray perkItemsJ = new JSONArray(gson.toJson(pUpdatedUserData.perkItems));
                    params.put("perkItems", perkItemsJ);
                }

                params.put("claimedContainers", new JSONArray(pUpdatedUserData.claimedContainers));
                params.put("claimedMissions", new JSONArray(pUpdatedUserData.claimedMissions));

                // wallet and inventory go as plain strings, giving Unity the full state next to
                // the deltas above.
                params.put("wallet", pWallet);
                params.put("inventory", pInventory);
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataUpdated", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }

    }

    /**
     * bundleId, gachaId, tierId and the reason reach only Unity; the listener gets just the
     * item.
     */
    public void playerDataNewUniqueItem(UniquePlayerItem playerDataUniqueItem, int bundleId, int gachaId, int tierId, String pReason) {
        if (userDataListener != null) {
            userDataListener.PlayerDataNewUniqueItem(playerDataUniqueItem);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject params = new JSONObject();
                // Gson serialises the item and the result is reparsed so that it nests as an
                // object under "uniqueItem". The three ids are plain integers.
                params.put("uniqueItem", new JSONObject(gson.toJson(playerDataUniqueItem)));
                params.put("bundleId", bundleId);
                params.put("gachaId", gachaId);
                params.put("tierId", tierId);
                params.put("reason", pReason);
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataNewUniqueItem", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * Sends an empty message because the event carries no data.
     */
    public void playerDataEmptyGacha() {
        if (userDataListener != null) {
            userDataListener.PlayerDataEmptyGacha();
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "PlayerDataEmptyGacha", "");
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * sessionId is the whole Unity message.
     */
    public void gameStateUpdated(String sessionId) {
        if (userDataListener != null) {
            userDataListener.GameStateUpdated(sessionId);
        } else {
            try {
                UnityPlayer.UnitySendMessage("PelradexSDK", "GameStateUpdated", sessionId);
            } catch (NoClassDefFoundError e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * The Unity payload carries two views: the per-update progress arrays built from
     * pMissionUpdateData, and the full container and mission info strings under "containers" and
     * "missions". Both getter lists must be non-null for the loops.
     */
    public void missionDataUpdated(String pReason, UpdatedMissionData pMissionUpdateData, String pContainersInfo, String pActiveMissionsProgressInfo) {
        if (userDataListener != null) {
            userDataListener.MissionDataUpdated(pReason, pMissionUpdateData, pContainersInfo, pActiveMissionsProgressInfo);
        } else {
            try {
                Gson gson = new Gson();
                JSONObject params = new JSONObject();
                params.put("reason", pReason);

                ArrayList<ContainerProgress> containers = pMissionUpdateData.getContainerProgressList();
                JSONArray containersArray = new JSONArray();
                for (ContainerProgress container : containers) {
                    containersArray.put(new JSONObject(gson.toJson(container)));
                }
                params.put("containerProgress", containersArray);

                ArrayList<MissionProgress> missions = pMissionUpdateData.getMissionProgressList();
                JSONArray missionsArray = new JSONArray();
                for (MissionProgress mission : missions) {
                    missionsArray.put(new JSONObject(gson.toJson(mission)));
                }
                params.put("missionProgress", missionsArray);

                params.put("containers", pContainersInfo);
                params.put("missions", pActiveMissionsProgressInfo);

                UnityPlayer.UnitySendMessage("PelradexSDK", "MissionDataUpdated", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

    /**
     * userId is sent under the key "provider". gameStateData must be non-null for the log line,
     * and it nests as an object under "data".
     */
    public void otherUsersGameStateLoaded(String userId, JSONObject gameStateData) {
        LoggingUtil.d("Other Users Game State loaded with provider: " + userId + " and data: " + gameStateData.toString());
        if (userDataListener != null) {
            userDataListener.OtherUsersGameStateLoaded(userId, gameStateData);
        } else {
            try {
                JSONObject params = new JSONObject();
                params.put("provider", userId);
                params.put("data", gameStateData);
                UnityPlayer.UnitySendMessage("PelradexSDK", "OtherUsersGameStateLoaded", params.toString());
            } catch (NoClassDefFoundError | JSONException e) {
                LoggingUtil.v("You need to register the UserDataCallbacks in order to receive information or something went wrong with Unity");
            }
        }
    }

}
