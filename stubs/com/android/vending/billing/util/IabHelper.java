/*
 * Stand-in for the Play in-app billing helper (a store service that can't be had here). It answers unpaid:
 * setup succeeds, the inventory holds no purchase, and a purchase flow ends without one (billing unavailable).
 * The store lists each asked item under its own id, with no price. Only a test's own call to recordPurchase
 * puts an owned item in the inventory; consuming removes it again.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final Map<String, Purchase> OWNED = Collections.synchronizedMap(new HashMap<String, Purchase>());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Only for tests: records an item as bought, as if the store had sold it. */
    public static void recordPurchase(Purchase purchase) {
        OWNED.put(purchase.getSku(), purchase);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(OWNED);
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) inventory.skuDetails.put(sku, new SkuDetails(sku, sku, ""));
        }
        return inventory;
    }

    public void setPurchaseListener(OnIabPurchaseFinishedListener listener) {
    }

    public void setRequestCode(int requestCode) {
    }

    public void setPurchasingItemType(String itemType) {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        OWNED.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed."));
    }

    public void dispose() {
    }
}
