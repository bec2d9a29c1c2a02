/*
 * Wraps the Play Store's billing service binder for setup and inventory queries. startSetup binds
 * the service and, once it is connected, checks in-app and subscription support, leaving the
 * binder in mService and setting the subscription flag. queryInventoryAsync calls mService
 * directly, so it needs a successful setup first. A query runs on a new thread, pages through
 * getPurchases for each item type, can fetch SKU details, and hands one Inventory to the listener
 * on the main thread. mAsyncInProgress, guarded by the helper's monitor, allows only one query at
 * a time.
 */
package io.pelradex.sdk.utils.IAP.google;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import io.pelradex.sdk.utils.logging.LoggingUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3): binds to it, then queries the
 * player's purchases and product details. Purchase signatures are not checked here.
 */
public class IabHelper {
    /**
     * Passed with every service call; setup fails unless the service supports this version for
     * in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * Indexed by response code, so the order must match codes 0 to 8.
     */
    private static final String[] RESPONSE_DESCS = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    private final Context mContext;
    /**
     * Set on connect and cleared on disconnect; because it is public, other classes can call the
     * service through it once setup has succeeded.
     */
    public IInAppBillingService mService;
    /**
     * True only when in-app billing is supported as well, since it is checked only after a 0
     * answer.
     */
    private boolean mSubscriptionsSupported;
    /**
     * True from the start of a query until its worker finishes, just before the listener is
     * posted.
     */
    private boolean mAsyncInProgress;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * Thrown by queryInventoryAsync instead of queueing a second query.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * @param base64PublicKey the app's licence key from the Play Console; kept by the caller, as
     *                        purchase signatures are not verified here
     */
    public IabHelper(Context context, String base64PublicKey) {
        // Keeps the application context, so the helper and its bound service do not hold an
        // activity; the key is not stored.
        mContext = context.getApplicationContext();
    }

    /** Binds the billing service; the listener hears once it is connected and billing v3 is checked. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The setup result reaches the listener either here in onServiceConnected or, when binding
        // cannot start, directly from startSetup.
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    // Code 3 is the table's "Billing unavailable".
                    listener.onIabSetupFinished(new IabResult(3, "The billing service gave no usable binder."));
                    return;
                }
                try {
                    String packageName = mContext.getPackageName();
                    int response = mService.isBillingSupported(API_VERSION, packageName, "inapp");
                    if (response == 0) {
                        // Subscriptions are checked only once in-app support is confirmed, so the
                        // flag stays false when in-app fails.
                        mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, packageName, "subs") == 0;
                    }
                    // The service's own code is passed on; only 0 means ready.
                    listener.onIabSetupFinished(new IabResult(response, response == 0 ? "Setup successful." : "In-app billing v3 is not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(6, "Checking billing support failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // With the binder dropped, later queries cannot reach the service until
                // onServiceConnected runs again.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // A false return means nothing will connect, so the listener is told here with code 3; on
        // true the answer comes later through the connection.
        if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(3, "No billing service on this device."));
        }
    }

    /**
     * Queries the player's purchases and, when querySkuDetails is set, the details of the given
     * SKUs, on a background thread; the listener is called on the main thread. Subscriptions are
     * queried only where the service supports them.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // The check and the set happen under one lock, so two callers cannot both start a query.
        synchronized (this) {
            if (mAsyncInProgress) {
                throw new IabAsyncInProgressException("An inventory query is already in progress.");
            }
            mAsyncInProgress = true;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // Without querySkuDetails the SKU lists are ignored and only purchases are
                    // read.
                    int response = queryType(inventory, "inapp", querySkuDetails ? moreItemSkus : null);
                    // Subscriptions are queried only after in-app items succeed, so when in-app
                    // fails, its code is what the listener gets.
                    if (response == 0 && mSubscriptionsSupported) {
                        response = queryType(inventory, "subs", querySkuDetails ? moreSubsSkus : null);
                    }
                    result = new IabResult(response, response == 0 ? "Inventory refreshed." : "Refreshing the inventory failed.");
                } catch (RemoteException | JSONException e) {
                    result = new IabResult(6, "Refreshing the inventory failed: " + e);
                }
                // The flag is cleared before the listener is posted, so the listener itself may
                // start the next query.
                synchronized (IabHelper.this) {
                    mAsyncInProgress = false;
                }
                final IabResult finalResult = result;
                // Posting to the main looper runs the listener on the main thread, whichever
                // thread started the query.
                handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
            }
        }).start();
    }

    // Adds the purchases of one item type, then the details of the given SKUs; returns the response code.
    private int queryType(Inventory inventory, String type, List<String> skus) throws RemoteException, JSONException {
        String packageName = mContext.getPackageName();
        String continuationToken = null;
        // Pages until the service returns no continuation token. Purchases are keyed by SKU, so a
        // later purchase of the same SKU replaces an earlier one.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, packageName, type, continuationToken);
            int response = getResponseCodeFromBundle(owned);
            if (response != 0) {
                return response;
            }
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase purchase = new Purchase(data);
                inventory.mPurchaseMap.put(purchase.mSku, purchase);
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());

        // With no SKUs the details call is skipped, and reading purchases alone counts as success.
        if (skus == null || skus.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, packageName, type, query);
        // A reply without a detail list never counts as success: an OK or missing code is turned
        // into 6.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = getResponseCodeFromBundle(details);
            LoggingUtil.d("getSkuDetails() gave no detail list: " + getResponseDesc(response));
            return response != 0 ? response : 6;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails product = new SkuDetails(type, json);
            // Details are keyed by SKU, so in-app and subscription details share one map.
            inventory.mSkuMap.put(product.getSku(), product);
        }
        return 0;
    }

    /** The bundle's "RESPONSE_CODE"; the service may leave it out when the answer is OK (0). */
    public int getResponseCodeFromBundle(Bundle bundle) {
        // The code is read as a Number, so both int and long codes are accepted; a missing code
        // counts as 0.
        Object code = bundle.get("RESPONSE_CODE");
        return code == null ? 0 : ((Number) code).intValue();
    }

    public static String getResponseDesc(int code) {
        // Example: 7 gives "Item already owned", while -1 or 9 gives "Unknown response code"
        // followed by the number.
        return code >= 0 && code < RESPONSE_DESCS.length ? RESPONSE_DESCS[code] : "Unknown response code " + code;
    }
}
