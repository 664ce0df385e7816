/*
 * Wraps a Play Billing client for one-time products. Construction starts the connection; once it
 * is ready, the listener gets the owned purchases at once and the product details later.
 * launchBillingFLow starts a purchase, and the client answers through onPurchasesUpdated, which
 * acknowledges each completed purchase before reporting it.
 */
package s3.app.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

/**
 * Connects to billing, reports the products and the owned purchases, and runs a purchase to its
 * acknowledgement.
 */
public class IAPHelper implements PurchasesUpdatedListener {

    public interface IAPHelperListener {
        void onSkuListResponse(HashMap<String, SkuDetails> skuDetailsHashMap);

        void onPurchasehistoryResponse(List<Purchase> purchaseList);

        void onPurchaseCompleted(Purchase purchaseInfo);
    }

    public BillingClient mBillingClient;
    private final Context mContext;
    private final IAPHelperListener mListener;
    private final List<String> mSkuList;

    /**
     * The context must be an Activity, because launchBillingFLow casts it. skuList names the
     * products that querySkuDetails asks for.
     */
    public IAPHelper(Context context, IAPHelperListener listener, List<String> skuList) {
        mContext = context;
        mListener = listener;
        mSkuList = skuList;
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any other setup result nothing is queried and the listener hears nothing. No
                // reconnect is attempted here or on disconnect.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    // queryPurchases returns synchronously, so the owned list reaches the listener
                    // before the product details, which arrive later from querySkuDetailsAsync.
                    mListener.onPurchasehistoryResponse(
                            mBillingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(mSkuList).build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    HashMap<String, SkuDetails> skuDetailsHashMap = new HashMap<>();
                    for (SkuDetails details : list) {
                        // The map is keyed by sku so the listener can look a product up by id. A
                        // duplicate id keeps the later entry.
                        skuDetailsHashMap.put(details.getSku(), details);
                    }
                    mListener.onSkuListResponse(skuDetailsHashMap);
                }
            }
        });
    }

    public void launchBillingFLow(SkuDetails skuDetails) {
        mBillingClient.launchBillingFlow((Activity) mContext, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, ends here without calling the listener.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) return;
        for (final Purchase purchase : purchases) {
            // Pending purchases are skipped and are never acknowledged or reported here.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // The purchase is reported only after the acknowledgement succeeds; a failed
                    // acknowledgement reports nothing.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mListener.onPurchaseCompleted(purchase);
                    }
                }
            });
        }
    }

    public void endConnection() {
        mBillingClient.endConnection();
    }
}
