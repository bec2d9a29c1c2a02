package io.pelradex.sdk.gamedata.promotions;

// Native receiver for PromotionsCallbacks; when set, Unity gets nothing.
public interface OnPromotionsListener {
    void PromotionsAvailable(String promotions);
    void PromotionsNotAvailable();
    void PromotionAmountBought(int promotionId, int amountPurchased, boolean disabled);
}
