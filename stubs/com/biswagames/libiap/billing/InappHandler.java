/*
 * Stand-in for the in-app billing library. There is no store here: it always answers unpaid.
 * A purchase request reports an empty purchase list to the listener, and nothing in it ever
 * reports a purchase or calls simulatePurchase.
 */
package com.biswagames.libiap.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

public class InappHandler {

    /** Product id of the full version. */
    public static final String SKU = "full_version";

    private PurchaseListener purchaseListener;

    public InappHandler(Activity activity) {
    }

    public void SetPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void purchaseRequest(Activity activity) {
        if (purchaseListener != null) {
            purchaseListener.onPurchasesUpdated(Collections.emptyList());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void cleanUp() {
        purchaseListener = null;
    }
}
