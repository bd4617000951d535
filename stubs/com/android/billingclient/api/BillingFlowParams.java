// Stand-in for the Play billing library (com.android.billingclient.api), which needs the Play Store
// on the device. Only the members this app calls; see BillingClient.
package com.android.billingclient.api;

public class BillingFlowParams {
  SkuDetails skuDetails;

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private final BillingFlowParams params = new BillingFlowParams();

    public Builder setSkuDetails(SkuDetails skuDetails) {
      params.skuDetails = skuDetails;
      return this;
    }

    public BillingFlowParams build() {
      return params;
    }
  }
}
