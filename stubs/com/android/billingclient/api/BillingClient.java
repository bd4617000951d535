// Stand-in for the Play billing library (com.android.billingclient.api), which needs the Play Store
// on the device. Only the members this app calls; see BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A store where nothing was bought: it sells one subscription and answers every call later on the
 * main thread, as the real client does. The flow ends unpaid unless {@link #paid} is set, which
 * only tests do.
 */
public class BillingClient {
  public interface SkuType {
    String SUBS = "subs";
  }

  public interface BillingResponseCode {
    int OK = 0;
    int USER_CANCELED = 1;
    int ERROR = 6;
  }

  /** The subscriptions on sale and their prices. */
  public static final Map<String, String> catalogue = new HashMap<>(Collections.singletonMap("text_for_all", "$4.99"));
  /** The purchases the store holds. */
  public static final List<Purchase> purchases = new ArrayList<>();
  /** Whether the billing flow ends in a purchase. */
  public static boolean paid;

  private final Handler mainThread = new Handler(Looper.getMainLooper());
  private final Context context;
  private final PurchasesUpdatedListener listener;

  private BillingClient(Context context, PurchasesUpdatedListener listener) {
    this.context = context;
    this.listener = listener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder(context);
  }

  public void startConnection(BillingClientStateListener stateListener) {
    mainThread.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    return new Purchase.PurchasesResult(new ArrayList<>(purchases));
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
    List<SkuDetails> found = new ArrayList<>();
    for (String sku : params.skus) {
      if (SkuType.SUBS.equals(params.type) && catalogue.containsKey(sku)) {
        found.add(new SkuDetails(sku, catalogue.get(sku)));
      }
    }
    mainThread.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    mainThread.post(() -> {
      if (paid) {
        Purchase bought = new Purchase(context.getPackageName(), UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
        purchases.add(bought);
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(bought));
      } else {
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
      }
    });
    return new BillingResult(BillingResponseCode.OK);
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
    int code = BillingResponseCode.ERROR;
    for (Purchase purchase : purchases) {
      if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
        code = BillingResponseCode.OK;
      }
    }
    BillingResult result = new BillingResult(code);
    mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
  }

  public static class Builder {
    private final Context context;
    private PurchasesUpdatedListener listener;

    Builder(Context context) {
      this.context = context;
    }

    public Builder enablePendingPurchases() {
      return this;
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    public BillingClient build() {
      return new BillingClient(context, listener);
    }
  }
}
