package io.pelradex.sdk.models.userdata;

import io.pelradex.sdk.models.gamedata.perk.PerkItem;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;

import java.util.ArrayList;

/**
 * What one player data operation changed, as handed to the PlayerDataUpdated callback. The lists
 * start empty; perkItems stays null unless perks were used.
 */
public class UpdatedUserData {
    public ArrayList<PlayerCurrency> currencies = new ArrayList<>();
    public ArrayList<PlayerItem> items = new ArrayList<>();
    public ArrayList<UniquePlayerItem> uniqueItems = new ArrayList<>();
    /**
     * Callers must null-check perkItems, while the other lists can be iterated directly.
     */
    public ArrayList<PerkItem> perkItems;
    public ArrayList<String> claimedContainers = new ArrayList<>();
    public ArrayList<String> claimedMissions = new ArrayList<>();
    /**
     * bundleId and gachaId stay 0 and transactionId stays null unless they are set.
     */
    public int bundleId;
    public int gachaId;
    public String transactionId;
}
