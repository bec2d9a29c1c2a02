/*
 * Holds the active promotions in memory as a map keyed by promotion id, mirrored to storage under
 * "spilPromotions" and loaded when the singleton is built. requestPromotions sends a tracking
 * event; processPromotions replaces the map, saves it and fires promotionsAvailable, and when the
 * device is offline the cached map answers at once. Purchase reporting resolves a bundle id or
 * package id to a promotion id, tracks a bought event, and processBoughtPromotionResponse updates
 * the count and drops promotions that hit their purchase limit. Lookups scan each promotion's
 * affected entities, matching BUNDLE entities by id and PACKAGE entities through PackageManager,
 * and most methods return early or empty when the "promotions" feature is off.
 */
package io.pelradex.sdk.gamedata.promotions;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.events.internal.PromotionEvent;
import io.pelradex.sdk.gamedata.packages.PackageManager;
import io.pelradex.sdk.models.gamedata.packages.Package;
import io.pelradex.sdk.models.gamedata.promotion.AffectedEntity;
import io.pelradex.sdk.models.gamedata.promotion.Promotion;
import io.pelradex.sdk.models.gamedata.shop.Entry;
import io.pelradex.sdk.models.gamedata.shop.Tab;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.features.FeaturesUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.web.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PromotionsManager {
    private static final Object lock = new Object();
    private Context context;
    private Gson gson;
    private StorageUtil storageUtil;
    /**
     * Keyed by promotion id and replaced as a whole by processPromotions; getPromotionList hands
     * out this same object.
     */
    private HashMap<Integer, Promotion> promotions = new HashMap<>();
    public static final String FEATURE_NAME = "promotions";
    /**
     * Id and Name are the custom-data keys attached to promotion events.
     */
    public static final String Id = "id";
    public static final String Name = "name";

    private static volatile PromotionsManager mInstance = null;

    private PromotionsManager(final Context context)  {
        this.context = context;
        gson = PelradexSDK.getInstance(context).getGson();

        storageUtil = PelradexSDK.getInstance(context).getStorageUtil();

        String storedPromotions = storageUtil.getString("spilPromotions", "{}");
        // The TypeToken makes Gson turn the JSON object's string keys into Integer keys; the "{}"
        // default gives an empty map when nothing was stored.
        promotions = gson.fromJson(storedPromotions, new TypeToken<HashMap<Integer, Promotion>>() {}.getType());
    }

    /**
     * Only the first context is kept; resetPromotionData clears mInstance, so the next call
     * rebuilds the manager from storage.
     */
    public static PromotionsManager getInstance(final Context context) {

        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new PromotionsManager(context);
                }
            }
        }
        return mInstance;
    }

    /*ACTIONS TO SEND*/

    public void requestPromotions() {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        PromotionEvent promotionEvent = new PromotionEvent(context);
        promotionEvent.setRequestPromotions();
        PelradexSDK.getInstance(context).trackEvent(promotionEvent, null);

        // When online, this method fires no callback itself; when offline, it answers from the
        // cache, firing promotionsNotAvailable if the cache is empty.
        if(!NetworkUtil.isInternetAvailable(context)){
            if(!promotions.isEmpty()) {
                PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable(getPromotions());
            } else {
                PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsNotAvailable();
            }
        }
    }

    public void processPromotions(HashMap<Integer, Promotion> promotions) {
        // A null map is ignored, keeping the current cache and firing no callback.
        if(promotions == null) {
            return;
        }
        this.promotions = promotions;

        // Saved before the callback so a rebuilt instance starts from this same set.
        storageUtil.putString("spilPromotions", gson.toJson(this.promotions));
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionsAvailable(getPromotions());
    }

    public void showPromotionScreen(int promotionId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        PromotionEvent promotionEvent = new PromotionEvent(context);
        promotionEvent.setShowPromotionScreen();
        promotionEvent.addCustomData(Id, promotionId);
        PelradexSDK.getInstance(context).trackEvent(promotionEvent, null);
    }

    public void sendBoughtPromotion(int bundleId){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // Zero marks "not found". The entity type is not checked here, and if several promotions
        // list the id, the last one in HashMap iteration order wins.
        int promotionId = 0;
        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                if(affectedEntity.getId() == bundleId) {
                    promotionId = promotion.getId();
                }
            }
        }

        if(promotionId == 0) {
            LoggingUtil.d("Bundle with id: " + bundleId + " not found in promotions. Bought Promotion event will not be sent");
            return;
        }
        sendBoughtPromotionEvent(promotionId);
    }

    public void sendBoughtPromotion(String packageId){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // Resolves the string packageId to its Package to get the numeric id that affected
        // entities carry; this is null if the package is not stored or "virtualGoods" is off.
        Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);

        if(gamePackage == null) {
            LoggingUtil.d("Package with id: " + packageId + " not found. Bought Promotion event will not be sent");
            return;
        }
        int promotionId = 0;
        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                // As in the bundle overload, any entity with this numeric id matches, whatever its
                // type.
                if(affectedEntity.getId() == gamePackage.getId()) {
                    promotionId = promotion.getId();
                }
            }
        }

        if(promotionId == 0) {
            LoggingUtil.d("Package with id: " + packageId + " not found in promotions. Bought Promotion event will not be sent");
            return;
        }
        sendBoughtPromotionEvent(promotionId);
    }


    private void sendBoughtPromotionEvent(int promotionId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        PromotionEvent promotionEvent = new PromotionEvent(context);
        promotionEvent.setBoughtPromotion();
        promotionEvent.addCustomData(Id, promotionId);
        // The id was taken from a value in this map, so the lookup finds that promotion unless the
        // map changed in between.
        promotionEvent.addCustomData(Name, promotions.get(promotionId).getName());
        PelradexSDK.getInstance(context).trackEvent(promotionEvent, null);

        // Rewrites storage with the current map; the purchase count itself only changes in
        // processBoughtPromotionResponse.
        updatePromotions();
    }

    /*ACTIONS TO RECEIVE*/

    public void processBoughtPromotionResponse(Promotion updatedPromotion) {
        // A null response is dropped without firing promotionAmountBought.
        if(updatedPromotion == null) return;

        // Copies the server's purchase count onto the cached promotion, if it is still cached,
        // before the limit check below.
        if(promotions.containsKey(updatedPromotion.getId()))
            promotions.get(updatedPromotion.getId()).setAmountPurchased(updatedPromotion.getAmountPurchased());

        boolean disabled = false;
        // The promotion is disabled once its count reaches or passes the limit: with maxPurchase
        // 3, a count of 3 or 4 removes it from the cache, while 2 keeps it.
        if(updatedPromotion.getAmountPurchased() == updatedPromotion.getMaxPurchase() || updatedPromotion.getAmountPurchased() > updatedPromotion.getMaxPurchase()) {
            disabled = true;
            promotions.remove(updatedPromotion.getId());
        }

        // Persists either the copied count or the removal.
        updatePromotions();
        // The callback reports the server's values even when the promotion was not cached.
        PelradexSDK.getInstance(context).getPromotionsCallbacks().promotionAmountBought(updatedPromotion.getId(), updatedPromotion.getAmountPurchased(), disabled);
    }

    /*GETTER METHODS*/

    public Promotion getBundlePromotionObject(int bundleId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return null;

        // Returns the first promotion, in map iteration order, that has a BUNDLE entity with this
        // id.
        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                if(affectedEntity.getType().equals("BUNDLE"))
                    if(affectedEntity.getId() == bundleId) return promotion;
            }
        }
        return null;
    }

    public String getBundlePromotion(int bundleId) {
        // Gson writes null as the string "null", which is returned when nothing matches or the
        // feature is off.
        return gson.toJson(getBundlePromotionObject(bundleId));
    }


    public void getBundlePromotionForWeb(int bundleId){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        // The web view activity is reached through a static getter; with none active, nothing is
        // sent.
        if (WebViewActivity.getActivity() == null) {
            LoggingUtil.d("No Splash Screen active. No message will be sent.");
            return;
        }

        WebViewActivity.getActivity().javascriptBridge.nativeMessage("getBundlePromotion", getBundlePromotion(bundleId));
    }


    public Promotion getPackagePromotionObject(String packageId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return null;

        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                if(affectedEntity.getType().equals("PACKAGE")) {
                    // Each PACKAGE entity triggers a PackageManager lookup that re-parses the
                    // stored package list, so the cost grows with entities times packages.
                    Package gamePackage = PackageManager.getInstance(context).getPackageObject(affectedEntity.getId());
                    // Entities whose package is not in the stored catalogue are skipped rather
                    // than matched.
                    if(gamePackage == null) continue;
                    if(gamePackage.getPackageId().equals(packageId)) return promotion;
                }
            }
        }
        return null;
    }


    public String getPackagePromotion(String packageId) {
        return gson.toJson(getPackagePromotionObject(packageId));
    }


    public void getPackagePromotionForWeb(String packageId){
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return;

        if (WebViewActivity.getActivity() == null) {
            LoggingUtil.d("No Splash Screen active. No message will be sent.");
            return;
        }
        // Uses the same "getBundlePromotion" message name as the bundle variant, so the web side
        // receives both results under one name.
        WebViewActivity.getActivity().javascriptBridge.nativeMessage("getBundlePromotion", getPackagePromotion(packageId));
    }

    public String getPromotions() {

        // When the feature is off this returns the JSON of an empty list, "[]", so callers always
        // get an array.
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return gson.toJson(new ArrayList<Promotion>());

        ArrayList<Promotion> arrayList = new ArrayList<>();
        // The values are copied into a list so Gson emits a JSON array; element order follows
        // HashMap iteration.
        arrayList.addAll(promotions.values());
        return gson.toJson(arrayList);
    }

    /**
     * This is the live map, so changes made by callers affect the cache and what updatePromotions
     * saves.
     */
    public HashMap<Integer, Promotion> getPromotionList() {
        return promotions;
    }




    /*ENTRY PROMOTIONS*/

    public boolean hasBundlePromotion(int bundleId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return false;

        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                if(affectedEntity.getType().equals("BUNDLE"))
                    if(affectedEntity.getId() == bundleId) return true;
            }
        }
        return false;
    }

    public boolean hasPackagePromotion(int packageId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return false;

        // The int is the package's numeric id; the package must still be in the stored catalogue,
        // otherwise this returns false.
        Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);

        if(gamePackage == null) return false;

        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {
                if(affectedEntity.getType().equals("PACKAGE"))
                    if(affectedEntity.getId() == gamePackage.getId()) return true;
            }
        }
        return false;
    }

    /**
     * Like the numeric overload, this one matches only PACKAGE entities with that id.
     */
    public boolean hasPackagePromotion(String packageId) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return false;

        Package gamePackage = PackageManager.getInstance(context).getPackageObject(packageId);

        if(gamePackage == null) return false;

        for(Promotion promotion : promotions.values()) {
            for(AffectedEntity affectedEntity : promotion.getAffectedEntities()) {

                if(affectedEntity.getType().equals("PACKAGE"))
                    if(affectedEntity.getId() == gamePackage.getId()) return true;

            }
        }
        return false;
    }



    public boolean hasActiveEntryPromotion(Entry entry) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return false;

        // Any entry type other than BUNDLE or PACKAGE counts as having no promotion.
        if(entry.getType().equals("BUNDLE")) {
            return hasBundlePromotion(entry.getId());
        }else if(entry.getType().equals("PACKAGE")){
            // The entry's id goes to the numeric overload, so it is looked up as a package's
            // numeric id.
            return hasPackagePromotion(entry.getId());
        }
        return false;
    }


    public boolean hasActiveTabPromotion(Tab tab) {
        if(!FeaturesUtil.isFeatureEnabled(FEATURE_NAME)) return false;

        // Returns true at the first promoted entry; a tab with no entries returns false.
        for(Entry entry : tab.getEntries()) {
            if(entry.getType().equals("BUNDLE")) {
                if(hasBundlePromotion(entry.getId())) return true;
            }else if(entry.getType().equals("PACKAGE")){
                if(hasPackagePromotion(entry.getId())) return true;
            }
        }
        return false;
    }

    /**
     * Writes the whole in-memory map over the stored copy.
     */
    private void updatePromotions() {
        storageUtil.putString("spilPromotions", gson.toJson(promotions));
    }

    /*DELETE PROMOTIONS DATA*/

    public void resetPromotionData() {
        // Clears the shared map before dropping the singleton, so any holder of getPromotionList's
        // map also sees it empty.
        promotions.clear();
        storageUtil.remove("spilPromotions");
        // The next getInstance builds a fresh manager, which reads the now-removed key and starts
        // from an empty map.
        mInstance = null;
    }
}
