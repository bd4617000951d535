// Stand-in for the Play billing library (com.android.billingclient.api), which needs the Play Store
// on the device. Only the members this app calls; see BillingClient.
package com.android.billingclient.api;

public class BillingResult {
  private final int responseCode;

  BillingResult(int responseCode) {
    this.responseCode = responseCode;
  }

  public int getResponseCode() {
    return responseCode;
  }
}
