package ir.melderel.billingclient;

import android.app.Activity;

/**
 * Stand-in for the app store's billing client library, which no served package provides. It
 * opens no store and takes no payment: every purchase is answered unpaid, at once.
 */
public class BillingClient {

    /** For tests only: a test sets this to true to have purchases answered as paid. */
    public static boolean paidForTests = false;

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paidForTests);
    }
}
