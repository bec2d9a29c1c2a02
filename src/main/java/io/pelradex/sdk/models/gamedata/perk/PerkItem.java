package io.pelradex.sdk.models.gamedata.perk;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A perk handed in by the game with a purchase or gacha opening.
 */
public class PerkItem {
    public ArrayList<PerkPriceReduction> priceReductions = new ArrayList<>();
    public ArrayList<PerkGachaWeight> gachaWeights = new ArrayList<>();
    public ArrayList<PerkAddition> additions = new ArrayList<>();

    /**
     * Replaces the weight of the gacha content entry with the same id and type.
     */
    public static class PerkGachaWeight {
        public int id;
        public String type;
        public int weight;
    }

    @Override
    public PerkItem clone() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), PerkItem.class);
    }
}
