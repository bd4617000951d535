// Stand-in for the Play billing library (com.android.billingclient.api), which needs the Play Store
// on the device. Only the members this app calls; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
  void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
