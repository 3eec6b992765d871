/*
 * Stand-in for the Play Billing library's Purchase (3.x API, getSku()), which no served billing
 * client has. It only carries a product id and a state; nothing here talks to Google Play.
 */
package com.android.billingclient.api;

public class Purchase {

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final int purchaseState;

    /**
     * Built from an id and a state here; the library's Purchase is built from its JSON and
     * signature.
     */
    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
