/* Stand-in for the Play in-app billing helper (a store service that can't be had here): one owned item. */
package com.android.vending.billing.util;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
