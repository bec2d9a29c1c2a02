/*
 * Routes in-app purchase events to a store-specific path, adds the Google Play price, currency and
 * purchase token, and then sends each purchase to event tracking once. initIAP must run first. It
 * records the store name that every later branch reads and starts the billing helper, whose setup
 * callback sets isInitialised; until that happens, Google purchases are tracked without store
 * data. A Google purchase is queued by SKU in a shared map, an inventory query runs on the UI
 * thread, and that query's callback empties the queue for each SKU it returns. Server validation
 * results for subscriptions are cached by SKU so that validateSubscription can answer later calls
 * without a request.
 */
package io.pelradex.sdk.utils.IAP;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.JsonElement;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.config.internal.PelradexConfigManager;
import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.IAPEvent;
import io.pelradex.sdk.gamedata.promotions.PromotionsManager;
import io.pelradex.sdk.models.iap.IAPProduct;
import io.pelradex.sdk.utils.IAP.google.IabHelper;
import io.pelradex.sdk.utils.IAP.google.IabResult;
import io.pelradex.sdk.utils.IAP.google.Inventory;
import io.pelradex.sdk.utils.IAP.google.Purchase;
import io.pelradex.sdk.utils.IAP.google.SkuDetails;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPUtil {
    /**
     * Billing helper shared by every Google path. It stays null until initGoogleIAP creates it,
     * and getGooglePlayIapDetails calls its service field directly.
     */
    public static IabHelper mHelper;
    /**
     * Pending Google purchases keyed by SKU, one map of custom data per purchase. Every access
     * locks on this map because the query callback runs apart from the caller. Example: two
     * purchases of the same SKU made before the query returns give a list of two maps, and both
     * are sent once that SKU comes back.
     */
    private static final HashMap<String, List<HashMap<String,String>>> queuedIAPPurchasedSkus = new HashMap<>();

    /**
     * Set only inside the setup callback after a successful setup, so a purchase made before setup
     * finishes takes the unpriced fallback path.
     */
    private static boolean isInitialised = false;
    /**
     * A null store is treated as "GooglePlay" in every branch of this class.
     */
    public static String store;

    /**
     * Entries are only ever added here, so once a subscription SKU is reported valid it stays
     * valid for the life of the process.
     */
    private static HashMap<String, Boolean> validatedSubscriptions = new HashMap<String, Boolean>();

    /**
     * Any store value other than null or "GooglePlay", including "Amazon", starts nothing here, so
     * mHelper stays null.
     */
    public static void initIAP (Context appActivity, String IAPStore) {

        store = IAPStore;
        // A missing store falls back to Google Play
        if (IAPStore == null || IAPStore.equals("GooglePlay")){
            initGoogleIAP(appActivity);
        }
        else if (IAPStore.equals("Amazon")){
        }

    }

    private static void initGoogleIAP (final Context appActivity) {
        String IAPKey = PelradexConfigManager.getInstance(appActivity).googleServices.IAPKey;

        // A second call after a successful setup also lands here and logs the missing-key message,
        // even though billing is already running.
        if (appActivity == null || IAPKey == null || IAPKey.length() <= 0 || isInitialised){
            LoggingUtil.e("Could not initialise Google in-app purchases library. If you're using Google in-app purchases please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
            return;
        }


        // Only Error is caught here; setup failures reported through the callback are logged there
        // instead.
        try {
            mHelper = new IabHelper(appActivity, IAPKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    // On failure isInitialised stays false, so later Google purchases are sent
                    // through the fallback branch with only the caller's data.
                    if (!result.isSuccess()) {
                        LoggingUtil.d("PelradexSDK IAP: " + "Problem setting up In-app Billing: " + result);
                    } else {
                        LoggingUtil.d("PelradexSDK IAP: " + "In-app Billing is fully set up!");
                        isInitialised = true;
                    }
                }
            });
        }
        catch (Error e) {
            e.printStackTrace();
            LoggingUtil.e("Could not initialise Google in-app purchases library.");
            return;
        }

    }

    /**
     * event.customData must be a JSON object, and each of its values is read as a string into a
     * copy. The event itself is left unchanged.
     */
    public static void processIapPurchaseEvent(final Context appActivity, final Event event, final String iapProductSku){

        HashMap<String, String> iapMap = new HashMap<String, String>();

        // copy event custom data into a more easily accessible map
        for (Map.Entry<String, JsonElement> item : event.customData.getAsJsonObject().entrySet()) {
            // For Google, the caller's localPrice and localCurrency are dropped because the query
            // callback fills them from the store. Amazon keeps them as sent.
            if ((store == null || store.equals("GooglePlay")) && (item.getKey().equals("localPrice") || item.getKey().equals("localCurrency"))) {
                //let the sdk get the localPrice and localCurrency by itself
            } else
                iapMap.put(item.getKey(), item.getValue().getAsString());
        }

        // A non-null store that is neither "GooglePlay" nor "Amazon" matches no branch, so the
        // event is never sent.
        if (store == null || store.equals("GooglePlay")){
            processGoogleIapPurchaseEvent(appActivity, event, iapProductSku, iapMap);
        }
        else if (store.equals("Amazon")){
            processAmazonIapPurchaseEvent(appActivity, event, iapProductSku, iapMap);
        }
    }


    private static void processGoogleIapPurchaseEvent(final Context appActivity, final Event event, final String iapProductSku, final HashMap<String, String> iapMap) {
        LoggingUtil.d("Google IAP Purchase detected, retrieving price and currency for SKU \"" + iapProductSku + "\"");

        try {
            // If any of the three checks fails, the original event, which still holds the caller's
            // localPrice and localCurrency, is sent directly in the else branch.
            if (mHelper != null && isInitialised && iapProductSku != null) {

                //queue the event so that it can be called once the store returns with the necessary data
                synchronized(queuedIAPPurchasedSkus){
                    // The get-or-create and the append both happen under the lock, so concurrent
                    // purchases of one SKU add to the same list.
                    List<HashMap<String,String>> productList = queuedIAPPurchasedSkus.get(iapProductSku);

                    if (productList == null){
                        productList = new ArrayList<HashMap<String,String>>();
                    }

                    productList.add(iapMap);

                    queuedIAPPurchasedSkus.put(iapProductSku, productList);
                }

                // The callback looks up queued lists by the SKUs Google returns, not by
                // iapProductSku. A queued SKU that Google does not return stays queued until a
                // later query returns it.
                final IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        try{
                            if (result.isFailure()) {
                                LoggingUtil.d("PelradexSDK: queryAvailableProducts onQueryInventoryFinished FAILED");
                            } else {

                                LoggingUtil.d("PelradexSDK: queryAvailableProducts onQueryInventoryFinished SUCCESS");

                                List<SkuDetails> skuDetails = inventory.getAllProducts();

                                if (skuDetails.size() > 1){
                                    LoggingUtil.e("PelradexSDK: Google IAP query by SKU returned more than one product, this is not supposed to happen and may cause bugs! Please inform the Pelradex SDK team.");
                                }

                                // With no products, the caller's original event is sent, and the
                                // map queued for this SKU is left in the queue.
                                if (skuDetails.size() == 0){
                                    LoggingUtil.e("PelradexSDK: Provided SKU could not retrieve any products. Please revise the SKU parameter that is being sent to the SDK!");
                                    // Still tracked, as on the fallback path below: the caller's data without a store price.
                                    checkAndSendIAPEvent(event, appActivity);
                                }

                                for (SkuDetails iapProduct: skuDetails){

                                    List<HashMap<String,String>> productList;
                                    synchronized(queuedIAPPurchasedSkus){
                                        // Removing the list under the lock means each queued
                                        // purchase is sent by one callback only. Example: two
                                        // purchases start two queries; the first callback takes
                                        // both maps, and the second finds null and sends nothing.
                                        productList = queuedIAPPurchasedSkus.remove(iapProduct.getSku());
                                    }

                                    if (productList != null && productList.size() > 0){

                                        for (HashMap<String,String> customDataMap: productList){

                                            // A new event is built for each queued purchase
                                            // instead of reusing the caller's event, so each
                                            // purchase keeps its own custom data.
                                            IAPEvent newProcessEvent = new IAPEvent(appActivity);
                                            newProcessEvent.setIAPPurchasedEvent();

                                            if (customDataMap != null && !customDataMap.isEmpty()){
                                                for (Map.Entry<String, String> item : customDataMap.entrySet()) {
                                                    newProcessEvent.addCustomData(item.getKey(), item.getValue());
                                                }
                                            }

                                            //Google gives us the stylized price, remove signs and letters and keep only raw price
                                            String rawPrice = iapProduct.getPrice();
                                            // Only digits, '.' and ',' are kept, in their original
                                            // order: "$1,234.99" becomes "1,234.99" and "12,50 €"
                                            // becomes "12,50". A null or empty price is stored as
                                            // it is.
                                            if (rawPrice != null && rawPrice.length() > 0){
                                                String preparedRawPrice = "";
                                                for (char c : rawPrice.toCharArray()) {
                                                    if (Character.isDigit(c) || c == '.' || c == ',') {
                                                        preparedRawPrice += c;
                                                    }
                                                }
                                                rawPrice = preparedRawPrice;
                                            }
                                            newProcessEvent.addCustomData("localPrice", rawPrice);

                                            newProcessEvent.addCustomData("localCurrency", iapProduct.getPriceCurrencyCode());

                                            // rawPrice keeps the store's formatted price
                                            // unchanged, next to the stripped localPrice.
                                            newProcessEvent.addCustomData("rawPrice", iapProduct.getPrice());

                                            Purchase purchaseDetails = inventory.getPurchase(iapProduct.getSku());
                                            // The token is chosen in this order: a non-empty token
                                            // from the caller, then the inventory purchase token,
                                            // then transactionId unless it starts with "GPA.". If
                                            // none applies, checkAndSendIAPEvent sends the event
                                            // as iapPurchasedNoToken.
                                            if (!newProcessEvent.customData.has("token") || newProcessEvent.customData.get("token") == null || newProcessEvent.customData.get("token").getAsString().equals("")){
                                                if (purchaseDetails != null) {
                                                    newProcessEvent.addCustomData("token", purchaseDetails.getToken());
                                                } else {
                                                    String transactionId = newProcessEvent.getCustomDataAsString("transactionId");
                                                    if (!transactionId.startsWith("GPA.")) { //Make sure that we don't use Google's transaction ID as a token
                                                        newProcessEvent.addCustomData("token", transactionId);
                                                    }
                                                }
                                            }

                                            checkAndSendIAPEvent(newProcessEvent, appActivity);
                                        }
                                    }
                                }
                            }
                        }
                        catch (NullPointerException e){
                            e.printStackTrace();
                            LoggingUtil.w("One or more required values has a null value. Please verify that you send the correct IAP information!");
                        }
                    }
                };

                //Add IabHelper data into an array list
                final ArrayList<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add(iapProductSku);

                // The context must be an Activity; any other context throws ClassCastException,
                // which this method does not catch.
                Activity appActivityTmp = (Activity)appActivity;

                // run the inventory query on the UI thread
                appActivityTmp.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mHelper.queryInventoryAsync(true, additionalSkuList, null, mQueryFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            LoggingUtil.d("PelradexSDK IAP: " + "Error: " + e);
                        }
                    }
                }));
            } else {

                // The isInitialised-false case gets no message of its own here and goes straight
                // to the unpriced send below.
                if (mHelper == null){
                    LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
                }

                if (iapProductSku == null){
                    LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because SKU was null.");
                }

                checkAndSendIAPEvent(event, appActivity);
            }

        }
        catch (NullPointerException e){
            e.printStackTrace();
            LoggingUtil.w("One or more required values has a null value. Please verify that you send the correct IAP information!");
        }
    }

    /**
     * Makes a blocking call to the billing service (API 3, type "inapp") and returns a Gson JSON
     * array of products with skuId, price and currency. It returns "[]" when billing is not ready,
     * the SKU list is null, or the service reports an error.
     */
    public static String getGooglePlayIapDetails(final Context appActivity, final ArrayList<String> queryPrice){
        if (mHelper != null && isInitialised) {
            if (queryPrice == null){
                LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because SKU list was null.");
                return "[]";
            }

            List<IAPProduct> productList = new ArrayList<IAPProduct>();
            try {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", queryPrice);
                Bundle skuDetails = mHelper.mService.getSkuDetails(3, appActivity.getPackageName(), "inapp", querySkus);

                // Without DETAILS_LIST, a non-zero response code is an error. A zero code with no
                // list is also answered with "[]".
                if (!skuDetails.containsKey("DETAILS_LIST")) {
                    int response = mHelper.getResponseCodeFromBundle(skuDetails);
                    if (response != 0) {
                        LoggingUtil.d("getSkuDetails() failed: " + IabHelper.getResponseDesc(response));
                        return "[]";
                    }
                    LoggingUtil.d("getSkuDetails() returned a bundle with neither an error nor a detail list.");
                    return "[]";
                }

                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (responseList != null) {
                    for (String thisResponse : responseList) {
                        SkuDetails product = new SkuDetails("inapp", thisResponse);
                        IAPProduct iapProduct = new IAPProduct();
                        iapProduct.skuId = product.getSku();
                        iapProduct.price = product.getPrice();
                        iapProduct.currency = product.getPriceCurrencyCode();
                        productList.add(iapProduct);
                    }
                }
            }
            catch (NullPointerException | JSONException | RemoteException e){
                LoggingUtil.d("getSkuDetails() failed: \n" + e.getMessage());
            }

            // price here is the store's formatted string, not the stripped localPrice used for
            // purchase events.
            return PelradexSDK.getInstance(appActivity).getGson().toJson(productList);

        } else {
            LoggingUtil.e("PelradexSDK could not retrieve localPrice and localCurrency because IAP was not initialised properly. If you're using Google in-app purchases then please make sure that you fill in the googleIAPKey in the defaultGameConfig.json");
            return "[]";
        }
    }

    /**
     * Amazon purchases are sent with the caller's data as it is, including localPrice and
     * localCurrency. If building the new event throws, the original event is sent instead.
     */
    private static void processAmazonIapPurchaseEvent(final Context appActivity, final Event event, final String iapProductSku, final HashMap<String,String> customDataMap){
        try{
            IAPEvent newProcessEvent = new IAPEvent(appActivity);
            newProcessEvent.setIAPPurchasedEvent();

            if (customDataMap != null && !customDataMap.isEmpty()){
                for (Map.Entry<String, String> item : customDataMap.entrySet()) {
                    newProcessEvent.addCustomData(item.getKey(), item.getValue());
                }
            }

            checkAndSendIAPEvent(newProcessEvent, appActivity);
        }
        catch (Exception e){
            checkAndSendIAPEvent(event, appActivity);
        }
    }

    public static String getAmazonIapDetails(final Context appActivity, final ArrayList<String> skuList){
        // Returns an empty string, where the Google path's empty result is "[]".
        return "";
    }

    /**
     * Synchronized on the class so two identical purchases cannot both pass the duplicate check
     * before either one is recorded. The steps run in order: token check, duplicate check,
     * promotion count, record, then track.
     */
    private synchronized static void checkAndSendIAPEvent (Event event, Context appActivity){
        // Checks prevent sending a duplicate IAP Purchase event
        String skuId = event.getCustomDataAsString("skuId");
        String transactionID = event.getCustomDataAsString("transactionId");
        String token = null;

        if (event.customData.has("token")) {
            token = event.getCustomDataAsString("token");
        }

        // A tokenless event is renamed and tracked, but it is not recorded in the recent list and
        // does not count toward promotions.
        if (token == null || token.equals("")){
            LoggingUtil.w("IAP Purchased is missing the token! Canceling sending the original event! Sending a NO TOKEN event!");
            event.setName("iapPurchasedNoToken");
            PelradexSDK.getInstance(appActivity).trackEvent(event, null);
            return;
        }

        // An event is a duplicate only when skuId, transactionId and token all match a recent IAP
        // event that has a token. Example: the same skuId and transactionId with a different token
        // still counts as new.
        ArrayList<Event> iapList = EventManager.getInstance(appActivity).getRecentIAPEvents().list;
        for (int i = 0; i < iapList.size(); i++){
            if (skuId.equals(iapList.get(i).getCustomDataAsString("skuId")) &&
                    transactionID.equals(iapList.get(i).getCustomDataAsString("transactionId")) &&
                    iapList.get(i).customData.has("token") &&
                    token.equals(iapList.get(i).getCustomDataAsString("token"))){

                LoggingUtil.w("IAP Purchased event already sent! Removing duplicate! Creating duplicate event for tracking!");

                //Send iapPurchasedDuplicate so that we keep track of how many duplicates have been sent
                event.setName("iapPurchasedDuplicate");
                PelradexSDK.getInstance(appActivity).trackEvent(event, null);
                return;
            }
        }

        // If a package promotion exists for this SKU, its purchase count goes up by one, for
        // example from 2 to 3, before the bought-promotion report is sent.
        if (PromotionsManager.getInstance(appActivity).getPackagePromotionObject(skuId) != null){
            int amountPurchased = PromotionsManager.getInstance(appActivity).getPackagePromotionObject(skuId).getAmountPurchased();
            PromotionsManager.getInstance(appActivity).getPackagePromotionObject(skuId).setAmountPurchased(amountPurchased + 1);
            PromotionsManager.getInstance(appActivity).sendBoughtPromotion(skuId);
        }

        // Recording the event before tracking it means a repeat of this purchase is caught by the
        // check above.
        EventManager.getInstance(appActivity).getRecentIAPEvents().add(event);
        PelradexSDK.getInstance(appActivity).trackEvent(event, null);
    }

    /**
     * The response must contain a boolean "valid". Without it, JSONException is caught and
     * printed, and no callback fires. skuId defaults to "" and reason defaults to null.
     */
    public static void processValidateIAP(Context appActivity, String response){
        try {
            JSONObject apiResponse = new JSONObject(response);

            boolean validThis = apiResponse.getBoolean("valid");
            boolean isSubscription = false;
            String skuId = "";
            String reason = null;

            if (apiResponse.has("reason")){
                reason = apiResponse.getString("reason");
            }

            if (apiResponse.has("isSubscription")){
                isSubscription = apiResponse.getBoolean("isSubscription");
            }

            if (apiResponse.has("skuId")){
                skuId = apiResponse.getString("skuId");
            }

            if (validThis){

                // Only valid subscriptions are cached; invalid results and one-time purchases are
                // not stored.
                if (isSubscription) {
                    validatedSubscriptions.put(skuId, true);
                }

                PelradexSDK.getInstance(appActivity).getIapCallbacks().iapValid(skuId);
            }
            else {
                PelradexSDK.getInstance(appActivity).getIapCallbacks().iapInvalid(skuId, reason);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached SKU gets iapValid at once. A cache miss only tracks a validation event, and no
     * callback fires from this method.
     */
    public static void validateSubscription(Context appActivity, String skuId, String transactionId, String token){

        if (validatedSubscriptions.containsKey(skuId)) {
            PelradexSDK.getInstance(appActivity).getIapCallbacks().iapValid(skuId);
        } else {
            IAPEvent subscriptionEvent = new IAPEvent(appActivity);
            subscriptionEvent.setValidateSubscription();
            subscriptionEvent.addCustomData("skuId", skuId);
            subscriptionEvent.addCustomData("transactionId", transactionId);
            subscriptionEvent.addCustomData("token", token);

            PelradexSDK.getInstance(appActivity).trackEvent(subscriptionEvent, null);
        }
    }
}
