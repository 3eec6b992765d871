/*
 * Stand-in for the in-app billing library's listener interface, with the callbacks that the app's
 * activities implement.
 */
package com.biswagames.libiap.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {

    void onPurchasesUpdated(List<Purchase> purchases);

    void onBillingClientSetupFinished();

    void simulatePurchase();
}
