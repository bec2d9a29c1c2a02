/*
 * Handles reward tokens: claimToken sends the token to the server as a tracked reward event, and
 * processReward applies the outcome. On success each reward is granted by its type: currency goes
 * to the wallet, and items go to the inventory or are reported as a new unique item. Rewards of
 * type EXTERNAL are gathered and handed back once through the reward callbacks as a JSON array. On
 * failure the claim-failed callback is raised with data as the error message.
 */
package io.pelradex.sdk.reward;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.RewardEvent;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.reward.Reward;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.utils.error.ErrorCodes;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class RewardManager
{
    /**
     * Compared against the lowercased, trimmed reward type, so "  PushNotification " matches
     * PushNotification.
     */
    private static final String DeepLink = "deeplink";
    private static final String PushNotification = "pushnotification";

    public static void claimToken(Context context, String token, String rewardType)
    {
        RewardEvent evt = new RewardEvent(context);
        evt.setClaimTokenEvent();
        evt.setRewardType(rewardType);
        evt.addCustomData("token", token);

        PelradexSDK.getInstance(context).trackEvent(evt, null);
    }

    /**
     * data is read only on the failure path, where it becomes the error message.
     */
    public static void processReward(Context context, ArrayList<Reward> rewards, boolean success, String rewardType, String data)
    {
        if (success)
        {
            //Handle rewards addition
            //Use correct location to save the items
            //Send back event if it came from external

            String location = "";

            // The location string labels where granted currency and items came from; any reward
            // type other than these two leaves it empty.
            if (rewardType.toLowerCase().trim().equals(DeepLink))
            {
                location = "Deeplink From Client";
            }
            else if (rewardType.toLowerCase().trim().equals(PushNotification))
            {
                location = "Push Notification From Client";
            }

            ArrayList<Reward> externalRewards = null;

            // A null list grants nothing and raises no callback; a type string not listed in the
            // switch is skipped silently.
            if (rewards != null)
            {
                for (int i = 0; i < rewards.size(); i++)
                {
                    switch (rewards.get(i).type)
                    {
                        case "CURRENCY":
                            PelradexSDK.getInstance(context).addCurrencyToWallet(rewards.get(i).id, rewards.get(i).amount, location, null, "sdk", null, false);
                            break;
                        case "ITEM":
                            Item item = PelradexGameDataManager.getInstance(context).getItem(rewards.get(i).id);

                            if (item == null)
                            {
                                PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.ItemNotFound);
                                // Only this reward is skipped; the rest are still granted and
                                // sent.
                                break;
                            }

                            if (item.isUnique())
                            {
                            	// Unique items are not added by amount: each one gets a fresh
                            	// random UUID and is reported once through
                            	// playerDataNewUniqueItem, with zero values and the location.
                            	UniquePlayerItem uniqueItem = new UniquePlayerItem(item);
                                uniqueItem.setUniqueId(UUID.randomUUID().toString());
                                PelradexSDK.getInstance(context).getUserDataCallbacks().playerDataNewUniqueItem(uniqueItem, 0, 0, 0, location);
                            }
                            else
                            {
                                PelradexSDK.getInstance(context).addItemToInventory(rewards.get(i).id, rewards.get(i).amount, location, null, "sdk", null, false);
                            }

                            break;
                        case "EXTERNAL":
                            if (externalRewards == null)
                            {
                                externalRewards = new ArrayList<>();
                            }
                            externalRewards.add(rewards.get(i));
                            break;
                    }
                }

                // External rewards are sent in one callback after the loop, so three EXTERNAL
                // entries produce a single rewardTokenClaimed call with a three-element array.
                if (externalRewards != null && !externalRewards.isEmpty())
                {
                    sendRewardsToExternal(context, externalRewards, rewardType);
                }
            }

        }
        else
        {
            //Notify that the token claim failed
            PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimFailed(rewardType, ErrorCodes.RewardServerError.setMessage(data));
        }
    }

    public static void sendRewardsToExternal(Context context, ArrayList<Reward> rewards, String rewardType)
    {
        // Gson serializes the list and org.json then reparses it, because the callback takes a
        // JSONArray; if the reparse fails, null is passed on as the items.
        String rewardsString = PelradexSDK.getInstance(context).getGson().toJson(rewards, new TypeToken<ArrayList<Reward>>(){}.getType());

        JSONArray rewardsJSON = null;

        try
        {
            rewardsJSON = new JSONArray(rewardsString);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        PelradexSDK.getInstance(context).getRewardCallbacks().rewardTokenClaimed(rewardsJSON, rewardType);
    }
}
