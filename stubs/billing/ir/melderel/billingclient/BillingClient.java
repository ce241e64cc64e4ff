package ir.melderel.billingclient;

import android.app.Activity;

/**
 * Stand-in for the app store's billing client library, which no served package provides. It
 * opens no store and takes no payment: every purchase is answered unpaid, at once.
 */
public class BillingClient {

    /** Always false here: no purchase is ever paid. Only a test changes it, by reflection. */
    private static boolean paid;

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    public static void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseResult(paid);
    }
}
