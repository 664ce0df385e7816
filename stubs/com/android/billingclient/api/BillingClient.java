/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is not rebuilt
 * here: only the members that the app calls. It answers unpaid unless a test calls
 * BillingClient.approveNextPurchase(). See the README.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** The purchases that each installed app (its application context) owns. */
    private static final Map<Context, List<Purchase>> OWNED = new WeakHashMap<>();

    private static boolean sApproveNextPurchase = false;

    /** A test's own call: the next billing flow ends in a purchase. */
    public static void approveNextPurchase() {
        sApproveNextPurchase = true;
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private final List<Purchase> owned;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Purchases are kept only in memory, one list per application context, and are lost with the
     * process; Play Billing keeps them with the user's store account.
     */
    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        synchronized (OWNED) {
            List<Purchase> list = OWNED.get(context.getApplicationContext());
            if (list == null) OWNED.put(context.getApplicationContext(), list = new ArrayList<>());
            this.owned = list;
        }
        this.listener = listener;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Setup always reports OK here; Play Billing can report an unavailable service.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** Nothing stays open between calls here. */
    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Every requested SKU gets details here, whether or not the store defines it.
        for (String sku : params.skus) details.add(new SkuDetails(sku));
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // The SKU type is ignored here, and every owned purchase is returned.
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown here; unless approved, the listener gets USER_CANCELED.
        if (!sApproveNextPurchase) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
            return new BillingResult(BillingResponseCode.OK);
        }
        sApproveNextPurchase = false;
        final Purchase purchase = new Purchase(params.skuDetails.getSku(), "GPA." + UUID.randomUUID(),
                System.currentTimeMillis(), UUID.randomUUID().toString());
        owned.add(purchase);
        final List<Purchase> bought = new ArrayList<>();
        bought.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        // The stub only looks the token up among owned purchases; nothing is marked acknowledged.
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) code = BillingResponseCode.OK;
        }
        final BillingResult result = new BillingResult(code);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }
}
