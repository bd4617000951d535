// Stand-in for the Play billing library (com.android.billingclient.api), which needs the Play Store
// on the device. Only the members this app calls; see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
  public interface PurchaseState {
    int PURCHASED = 1;
  }

  private final String packageName;
  private final String purchaseToken;
  private final int purchaseState;

  public Purchase(String packageName, String purchaseToken, int purchaseState) {
    this.packageName = packageName;
    this.purchaseToken = purchaseToken;
    this.purchaseState = purchaseState;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public static class PurchasesResult {
    private final List<Purchase> purchasesList;

    PurchasesResult(List<Purchase> purchasesList) {
      this.purchasesList = purchasesList;
    }

    public List<Purchase> getPurchasesList() {
      return purchasesList;
    }
  }
}
