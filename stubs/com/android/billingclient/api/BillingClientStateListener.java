/*
 * Stand-in for Google Play billing (com.android.billingclient), a store service that is not rebuilt
 * here: only the members that the app calls. It answers unpaid unless a test calls
 * BillingClient.approveNextPurchase(). See the README.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
