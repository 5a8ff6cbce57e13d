/*
 * Stand-in for the store's billing library, which no registry here serves. There is no store:
 * every purchase answers unpaid, unless a test has called setPaidForTest(true).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(boolean purchased);
    }

    private static boolean paid = false;
    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    public void launchBillingFlow(Activity activity, String productId) {
        // Answers at once, on the calling thread; the real library first shows the store's
        // purchase screen.
        listener.onPurchasesUpdated(paid);
    }
}
