/*
 * Keeps the player's public and private game-state strings in the locally stored UserData, sends
 * changes to the server as tracked UserDataEvents, and folds server responses back into UserData
 * or passes them to the user-data callbacks. Each setter runs in a fixed order: feature-flag
 * check, replace the in-memory state, bump version and meta through UserDataManager, persist, then
 * send an update event with the new state and device versions. Every set stamps its GameState with
 * the write time, which the frequency check reads on the next set of the same access. Getters read
 * straight from UserDataManager's current UserData.
 */
package io.pelradex.sdk.userdata.gamestate;

import android.content.Context;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.internal.UserDataEvent;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.wallet.Wallet;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStateManager {

    private Context context;
    public static final String Provider = "provider";
    public static final String Users = "users";

    /**
     * Window in milliseconds for the frequency check; a set inside it only logs an error, and the
     * write and event still go ahead.
     */
    public static final int frequencyLimit = 1000;
    /**
     * Built once at class load from frequencyLimit, so the log suffix reads "Interval time:
     * 1000ms".
     */
    private static final String intervalTimeString = "Interval time: " + frequencyLimit + "ms";

    public GameStateManager(Context context) {
        this.context = context;
    }

    /**
     * users must be JSON array text; if parsing fails the stack trace is printed and the event is
     * still sent with a null users value.
     */
    public void requestOtherUsersGameState(String provider, String users) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;
        UserDataEvent userDataEvent = new UserDataEvent(context);
        userDataEvent.setRequestOtherUsersGameState();
        userDataEvent.addCustomData(Provider, provider);
        JSONArray usersJson = null;
        try {
            usersJson = new JSONArray(users);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userDataEvent.addCustomData(Users, usersJson);
        PelradexSDK.getInstance(context).trackEvent(userDataEvent, null);
    }

    /**
     * Each "gameStates" entry needs both "access" and "data" strings; "public" or "private"
     * replaces the matching stored state and any other access value is ignored.
     */
    public void processMyGameStateResponse(String eventResponse) {
        if (eventResponse == null)
            return;
        try {
            UserData userData = UserDataManager.getInstance(context).getUserData();
            JSONObject jsonObject = new JSONObject(eventResponse);
            if (jsonObject.has("gameStates")) {
                JSONArray gameStatesJson = jsonObject.getJSONArray("gameStates");
                for (int i = 0; i < gameStatesJson.length(); i++) {
                    String access = null;
                    if (gameStatesJson.getJSONObject(i).has("access"))
                        access = gameStatesJson.getJSONObject(i).getString("access");

                    String data = null;
                    if (gameStatesJson.getJSONObject(i).has("data"))
                        data = gameStatesJson.getJSONObject(i).getString("data");

                    if (access != null && data != null && userData != null) {
                        GameState gameState = new GameState(access);
                        gameState.setData(data);
                        if (gameState.getAccess().equals("public")) {
                            userData.setPublicGameState(gameState);
                        } else if (gameState.getAccess().equals("private")) {
                            userData.setPrivateGameState(gameState);
                        }
                    }
                }
            }
            // Runs even when the response had no "gameStates" key or no entry matched; a
            // JSONException skips this call entirely.
            UserDataManager.getInstance(context).updateUserData(userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here "gameStates" is read as an object, not an array as in the own-state response, and the
     * callback fires only when both it and "provider" are present.
     */
    public void processOtherUsersGameStateResponse(String eventResponse) {
        if (eventResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(eventResponse);
                String provider = null;
                if (jsonObject.has(Provider)) {
                    provider = jsonObject.getString(Provider);
                }
                JSONObject gameStates = null;
                if (jsonObject.has("gameStates")) {
                    gameStates = jsonObject.getJSONObject("gameStates");
                }
                if (provider != null && gameStates != null) {
                    PelradexSDK.getInstance(context).getUserDataCallbacks().otherUsersGameStateLoaded(provider, gameStates);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Only a null response reports GameStateOtherUsersServerError; malformed JSON just
            // prints its stack trace with no callback.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.GameStateOtherUsersServerError);
        }
    }

    public void setPublicGameState(String gameState, EventActionListener eventResponseListener) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // A public state needs an existing UserData with non-empty user ID and provider; otherwise
        // the error is reported and nothing is stored or sent.
        if (userData == null || userData.getUserID() == null || userData.getUserID().length() <= 0 || userData.getProvider() == null || userData.getProvider().length() <= 0) {
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.PublicGameStateOperation);
            return;
        }

        // Send event to update data on the server
        if (!isAllowedOperationByFrequency(userData, "public")) {
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: setPublicGameState. " + intervalTimeString);
        }
        // The frequency check must run before this replacement because it reads the previous
        // public state's time; e.g. previous set at 5000 ms and this call at 5800 ms gives 800 ≤
        // 1000, so the error is logged but the write continues.
        GameState gameStateObj = new GameState("public");
        gameStateObj.setData(gameState);
        gameStateObj.setLastOperationTime(System.currentTimeMillis());
        userData.setPublicGameState(gameStateObj);
        // Both updates return the object to keep using, so userData is reassigned; persisting
        // happens before the event so the local copy holds the new state even if sending fails.
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);
        try {
            UserDataEvent userDataEvent = new UserDataEvent(context);
            userDataEvent.setUpdateGameState();
            JSONArray gameStatesJson = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("data", gameState);
            obj.put("access", "public");
            gameStatesJson.put(obj);

            userDataEvent.addCustomData("gameStates",
                    gameStatesJson);
            // Versions come from the just-updated userData, so the event carries the bumped
            // version.
            userDataEvent.addCustomData("deviceVersions", UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
            PelradexSDK.getInstance(context).trackEvent(userDataEvent, eventResponseListener);
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the private setter, a JSON failure here is also reported through the error
            // callback.
            PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.PublicGameStateOperation);
        }
    }

    public String getPublicGameState() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;
        // Returns null when the feature is off, no UserData exists, or no public state has been
        // set.
        if (UserDataManager.getInstance(context).getUserData() != null && UserDataManager.getInstance(context).getUserData().getPublicGameState() != null) {
            return UserDataManager.getInstance(context).getUserData().getPublicGameState().getData();
        } else {
            return null;
        }
    }

    public void setPrivateGameState(String gameState, EventActionListener eventResponseListener) {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return;
        UserData userData = UserDataManager.getInstance(context).getUserData();
        // Unlike the public setter, a missing UserData is replaced by a fresh one with empty
        // Wallet and Inventory and persisted, so no user ID or provider is required.
        if (userData == null) {
            userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            UserDataManager.getInstance(context).updateUserData(userData);
        }

        // Send event to update data on the server
        if (!isAllowedOperationByFrequency(userData, "private")) {
            LoggingUtil.e("Operation triggered too frequently. Please reduce the amount of calls done for this operation: setPrivateGameState. " + intervalTimeString);
        }
        GameState gameStateObj = new GameState("private");
        gameStateObj.setData(gameState);
        gameStateObj.setLastOperationTime(System.currentTimeMillis());
        userData.setPrivateGameState(gameStateObj);
        userData = UserDataManager.getInstance(context).updateUserDataVersion(userData);
        userData = UserDataManager.getInstance(context).updateUserDataMeta(userData);
        UserDataManager.getInstance(context).updateUserData(userData);
        try {
            UserDataEvent userDataEvent = new UserDataEvent(context);
            userDataEvent.setUpdateGameState();
            JSONArray gameStatesJson = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("data", gameState);
            obj.put("access", "private");
            gameStatesJson.put(obj);
            userDataEvent.addCustomData("gameStates",
                    gameStatesJson);
            userDataEvent.addCustomData("deviceVersions", UserDataManager.getInstance(context).createUserDataVersionsJson(userData.getUserDataVersions()));
            PelradexSDK.getInstance(context).trackEvent(userDataEvent, eventResponseListener);
        } catch (JSONException e) {
            // Failure here only prints the stack trace; no error callback is made.
            e.printStackTrace();
        }
    }

    public String getPrivateGameState() {
        if (!FeaturesUtil.isFeatureEnabled("userData"))
            return null;
        // Reading can therefore persist a new empty UserData as a side effect.
        if (UserDataManager.getInstance(context).getUserData() == null) {
            UserData userData = new UserData();
            userData.setWallet(new Wallet());
            userData.setInventory(new Inventory());
            UserDataManager.getInstance(context).updateUserData(userData);
        }

        // No null check on getUserData here; it relies on the UserData stored just above being
        // returned.
        if (UserDataManager.getInstance(context).getUserData().getPrivateGameState() != null) {
            return UserDataManager.getInstance(context).getUserData().getPrivateGameState().getData();
        } else {
            return null;
        }
    }

    /**
     * Returns false when the time since the last write of the same access is at most
     * frequencyLimit, inclusive, so exactly 1000 ms later still counts as too frequent. A missing
     * state leaves operationTime at 0, making the elapsed value the current epoch time and the
     * result true; a clock moved backwards gives a negative elapsed value and false.
     */
    private boolean isAllowedOperationByFrequency(UserData userData, String gameStateAccess) {
        long operationTime = 0;
        if (gameStateAccess.equals("public") && userData.getPublicGameState() != null) {
            operationTime = userData.getPublicGameState().getLastOperationTime();
        } else if (gameStateAccess.equals("private") && userData.getPrivateGameState() != null) {
            operationTime = userData.getPrivateGameState().getLastOperationTime();
        }
        if ((System.currentTimeMillis() - operationTime) <= frequencyLimit) {
            return false;
        } else {
            return true;
        }
    }

}
