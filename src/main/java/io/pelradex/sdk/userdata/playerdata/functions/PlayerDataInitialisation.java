/*
 * Builds a player's UserData either from the bundled defaultPlayerData.json asset or from a JSON
 * string passed in, then fills each wallet currency, stackable item and unique item with its
 * game-data definition, matched by id. Each path needs the game data from PelradexGameDataManager.
 * When the game data or the parsed profile is null, the LoadFailed error callback is sent only
 * while the player data manager's loadFailedFired flag is false, the flag is then set, and null is
 * returned. walletInitialValues and inventoryInitialValues seed balances and item amounts from
 * each definition's positive initial value.
 */
package io.pelradex.sdk.userdata.playerdata.functions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.gamedata.PelradexGameDataManager;
import io.pelradex.sdk.models.gamedata.PelradexGameData;
import io.pelradex.sdk.models.gamedata.currencies.Currency;
import io.pelradex.sdk.models.gamedata.items.Item;
import io.pelradex.sdk.models.userdata.UserData;
import io.pelradex.sdk.models.userdata.UserDataVersion;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.userdata.UserDataManager;
import io.pelradex.sdk.utils.error.ErrorCodes;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PlayerDataInitialisation
{
	//using assets
	public static UserData initUserDataFromAssets(Context context, Gson gson)
	{
		UserData playerData;

		// loadPlayerDataFromAssets returns null when the asset cannot be opened, so a missing file
		// and an empty file both reach the failure branch below.
		String localPlayerData = loadPlayerDataFromAssets(context);
		if(localPlayerData != null && localPlayerData.length() > 0)
		{
			PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
			// Unlike initUserDataFromPrefs, no JsonParseException is caught here, so a malformed
			// asset throws out of this method.
			playerData = gson.fromJson(localPlayerData, UserData.class);
			if(gameData != null && playerData != null)
			{
				// Build is called before the wallet and inventory maps are read, and only on this
				// asset path.
				playerData.Build();
				if(playerData.getWallet() != null)
				for (Map.Entry<Integer, PlayerCurrency> pair : playerData.getWallet().getCurrenciesMap().entrySet())
				{
					// Entries with no matching definition keep the values parsed from JSON; for
					// example, a wallet entry keyed 7 is left untouched when the game data has no
					// currency 7.
					if (gameData.getCurrenciesMap().containsKey(pair.getKey()))
					{
						pair.getValue().populateValues(gameData.getCurrenciesMap().get(pair.getKey()));
					}
				}
				if(playerData.getInventory() != null)
				{
					for (Map.Entry<Integer, PlayerItem> pair : playerData.getInventory().getItemsMap().entrySet())
					{
						if (gameData.getItemsMap().containsKey(pair.getKey()))
						{
							pair.getValue().populateValues(gameData.getItemsMap().get(pair.getKey()));
						}
					}
					// Unique items are keyed by a string, so the definition lookup uses the item's
					// own getId() instead of the map key.
					for (Map.Entry<String, UniquePlayerItem> pair : playerData.getInventory().getUniqueItemsMap().entrySet())
					{
						UniquePlayerItem item = pair.getValue();
						if (gameData.getItemsMap().containsKey(item.getId()))
						{
							item.populateValues(gameData.getItemsMap().get(item.getId()));
						}
					}
				}
				// Each asset load appends one version record with this device's id and version 0;
				// getUserDataVersions() must be non-null here, since it is dereferenced.
				UserDataVersion version = new UserDataVersion();
				version.setDeviceId(UserIDGenerator.getUniqueDeviceId(context));
				version.setVersion(0);
				playerData.getUserDataVersions().add(version);
			}
			else
			{
				// The flag keeps repeated failures from sending more than one LoadFailed callback
				// until something clears it.
				if(!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired)
				{
					PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
					UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
				}
				playerData = null;
			}
		}
		else
		{
			if(!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired)
			{
				PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
				UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
			}
			playerData = null;
		}

		return playerData;
	}

	/**
	 * Restores a stored profile. Unlike the asset path, it neither calls Build nor appends a
	 * version record.
	 */
	public static UserData initUserDataFromPrefs(Context context, Gson gson, String jsonUserData)
	{
		UserData playerData;

		// Game data is read before parsing, so even a valid profile fails when the game data is
		// not loaded.
		PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
		try
		{
			playerData = gson.fromJson(jsonUserData, UserData.class);
		}
		catch (JsonParseException e)
		{
			// A corrupted or truncated profile takes the failure branch too.
			playerData = null;
		}
		if(gameData != null && playerData != null)
		{
			if(playerData.getWallet() != null)
			for (Map.Entry<Integer, PlayerCurrency> pair : playerData.getWallet().getCurrenciesMap().entrySet())
			{
				if (gameData.getCurrenciesMap().containsKey(pair.getKey()))
				{
					pair.getValue().populateValues(gameData.getCurrenciesMap().get(pair.getKey()));
				}
			}
			if(playerData.getInventory() != null)
			{
				for (Map.Entry<Integer, PlayerItem> pair : playerData.getInventory().getItemsMap().entrySet())
				{
					if (gameData.getItemsMap().containsKey(pair.getKey()))
					{
						pair.getValue().populateValues(gameData.getItemsMap().get(pair.getKey()));
					}
				}
				for (Map.Entry<String, UniquePlayerItem> pair : playerData.getInventory().getUniqueItemsMap().entrySet())
				{
					UniquePlayerItem item = pair.getValue();
					if (gameData.getItemsMap().containsKey(item.getId()))
					{
						item.populateValues(gameData.getItemsMap().get(item.getId()));
					}
				}
			}
		}
		else
		{
			if(!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired)
			{
				PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
				UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
			}
			playerData = null;
		}

		return playerData;
	}

	/**
	 * Sets both delta and current balance to each currency's initial value when it is positive; an
	 * initial value of 100 gives balance 100 and delta 100, while 0 or negative values leave the
	 * entry unchanged.
	 */
	public static UserData walletInitialValues(UserData modifiablePlayerData, Context context)
	{
		PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
		if(gameData != null && modifiablePlayerData != null)
		{
			for (Map.Entry<Integer, Currency> currency : gameData.getCurrenciesMap().entrySet())
			{
				if (currency.getValue().getInitialValue() > 0)
				{
					// The wallet map must already hold an entry for this currency id, because the
					// result of get is dereferenced; any existing balance is overwritten.
					modifiablePlayerData.getWallet().getCurrenciesMap().get(currency.getKey()).setDelta(currency.getValue().getInitialValue());
					modifiablePlayerData.getWallet().getCurrenciesMap().get(currency.getKey()).setCurrentBalance(currency.getValue().getInitialValue());
				}
			}
		}
		else
		{
			if(!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired)
			{
				PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
				UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
			}
			modifiablePlayerData = null;
		}

		return modifiablePlayerData;
	}

	/**
	 * Adds a fresh PlayerItem for each definition with a positive initial value, with amount and
	 * delta both equal to that value.
	 */
	public static UserData inventoryInitialValues(UserData modifiablePlayerData, Context context)
	{
		PelradexGameData gameData = PelradexGameDataManager.getInstance(context).getGameData();
		if(gameData != null && modifiablePlayerData != null)
		{
			for (Map.Entry<Integer, Item> item : gameData.getItemsMap().entrySet())
			{
				if (item.getValue().getInitialValue() > 0)
				{
					PlayerItem playerItem = new PlayerItem(item.getValue());
					playerItem.setAmount(item.getValue().getInitialValue());
					playerItem.setDelta(item.getValue().getInitialValue());

					// put replaces any existing entry with the same id, discarding its previous
					// amount.
					modifiablePlayerData.getInventory().getItemsMap().put(playerItem.getId(), playerItem);
				}
			}
		}
		else
		{
			if(!UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired)
			{
				PelradexSDK.getInstance(context).getUserDataCallbacks().userDataError(ErrorCodes.LoadFailed);
				UserDataManager.getInstance(context).getPlayerDataManager().loadFailedFired = true;
			}
			modifiablePlayerData = null;
		}

		return modifiablePlayerData;
	}

	/**
	 * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; an
	 * IOException is logged and null is returned.
	 */
	private static String loadPlayerDataFromAssets(Context context)
	{
		String json = null;
		try
		{
			InputStream is = context.getAssets().open("defaultPlayerData.json");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		}
		catch(IOException ex)
		{
			LoggingUtil.e("The 'defaultPlayerData.json' file is missing from your assets folder. If you want to use the Wallet/Inventory/Shop functionality please include this file.");
		}
		return json;
	}
}
