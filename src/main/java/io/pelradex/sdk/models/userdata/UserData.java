package io.pelradex.sdk.models.userdata;

import com.google.gson.annotations.SerializedName;

import io.pelradex.sdk.models.userdata.gamestate.GameState;
import io.pelradex.sdk.models.userdata.inventory.Inventory;
import io.pelradex.sdk.models.userdata.inventory.PlayerItem;
import io.pelradex.sdk.models.userdata.inventory.UniquePlayerItem;
import io.pelradex.sdk.models.userdata.mission.MissionData;
import io.pelradex.sdk.models.userdata.wallet.PlayerCurrency;
import io.pelradex.sdk.models.userdata.wallet.Wallet;

import java.util.ArrayList;

/**
 * The player's profile as stored under "spilUserProfile": wallet, inventory, game states,
 * mission data, device versions and meta data, plus the external user id and its provider.
 */
public class UserData implements Cloneable {
    private String userId;
    private String provider;
    private Wallet wallet;
    private Inventory inventory;
    private GameState privateGameState;
    private GameState publicGameState;
    private MissionData missionData;
    /**
     * This is stored and sent under the key metaData, so renaming the field does not change the
     * key.
     */
    @SerializedName("metaData")
    private UserDataMeta userDataMeta;
    /**
     * It starts empty, so a profile without versions still has a list to iterate.
     */
    private ArrayList<UserDataVersion> userDataVersions = new ArrayList<>();

    /**
     * Set when server or asset data changed the profile and it still has to be stored; not
     * stored itself.
     */
    public transient boolean updated;

    /**
     * Fills the wallet and inventory maps from their lists: currencies and items by id, unique
     * items by uniqueId. A later entry with the same key replaces an earlier one.
     */
    public void Build() {
        // A null wallet or inventory is skipped, so a profile missing either section still builds.
        if (wallet != null) {
            for (PlayerCurrency playerCurrency : wallet.getCurrencies()) {
                // Entries are added and never removed, so keys already in the map but absent from
                // the list stay.
                wallet.getCurrenciesMap().put(playerCurrency.getId(), playerCurrency);
            }
        }

        if (inventory != null) {
            for (PlayerItem playerItem : inventory.getItems()) {
                inventory.getItemsMap().put(playerItem.getId(), playerItem);
            }
            for (UniquePlayerItem uniquePlayerItem : inventory.getUniqueItems()) {
                // uniqueId must not be null, because ConcurrentHashMap rejects null keys. Keying
                // by uniqueId lets several instances of one item id coexist.
                inventory.getUniqueItemsMap().put(uniquePlayerItem.getUniqueId(), uniquePlayerItem);
            }
        }
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userId) {
        this.userId = userId;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public Wallet getWallet() {
        return wallet;
    }

    public void setWallet(Wallet wallet) {
        this.wallet = wallet;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    public GameState getPrivateGameState() {
        return privateGameState;
    }

    public void setPrivateGameState(GameState privateGameState) {
        this.privateGameState = privateGameState;
    }

    public GameState getPublicGameState() {
        return publicGameState;
    }

    public void setPublicGameState(GameState publicGameState) {
        this.publicGameState = publicGameState;
    }

    public MissionData getMissionData() {
        return missionData;
    }

    public void setMissionData(MissionData missionData) {
        this.missionData = missionData;
    }

    public UserDataMeta getUserDataMeta() {
        return userDataMeta;
    }

    public void setUserDataMeta(UserDataMeta userDataMeta) {
        this.userDataMeta = userDataMeta;
    }

    public ArrayList<UserDataVersion> getUserDataVersions() {
        return userDataVersions;
    }

    public void setUserDataVersions(ArrayList<UserDataVersion> userDataVersions) {
        this.userDataVersions = userDataVersions;
    }

    /**
     * A copy of the profile's top level; the sections themselves are shared.
     */
    @Override
    public UserData clone() {
        try {
            // Reassigning a field on the copy leaves the original alone, but editing a shared
            // section changes both.
            return (UserData) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, so AssertionError marks an
            // impossible state.
            throw new AssertionError(e);
        }
    }
}
