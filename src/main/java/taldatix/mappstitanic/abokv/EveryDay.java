/*
 * Checks whether this app's subscription is held and reports the result by setting
 * Aliqout.currentInstance.myPurchaseStatus before finishing. It creates the billing client that
 * Aliqout later uses for the price query and the purchase flow. Once that client connects
 * successfully, it sets 1 if a purchased subscription for this package is found, and 0 otherwise.
 * The client's purchase listener acknowledges later purchases and sets 1 once an acknowledgement
 * succeeds.
 */
package taldatix.mappstitanic.abokv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class EveryDay extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.screen_start);

    // The client is built on Aliqout.currentInstance as its context, so Aliqout.onCreate must have
    // run first, as it does when it launches this activity.
    Aliqout.debillingStudent =
        BillingClient.newBuilder(Aliqout.currentInstance)
            .enablePendingPurchases()
            .setListener(
                (billingResult, list) -> {
                  // A null purchase list makes the loop throw, and the exception is only printed.
                  try {
                    for (Purchase purchase : list) {
                      HIVtest(purchase);
                    }
                  } catch (Exception e) {
                    System.out.println(e.toString());
                  }
                })
            .build();
    Aliqout.debillingStudent.startConnection(
        new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            // On any other code no status is set and finish is not called.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

              try {
                Purchase.PurchasesResult queryPurchase =
                    Aliqout.debillingStudent.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> queryPurchases = queryPurchase.getPurchasesList();
                for (int i = 0; i < queryPurchases.size(); i++) {
                  Purchase purchase = queryPurchases.get(i);
                  if (purchase.getPackageName().equals(getPackageName())
                      && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    looksWeHawBoughtItRecently();
                  }
                }
              } catch (Exception e) {
                System.out.println(e.toString());
              }

              if (Aliqout.currentInstance.myPurchaseStatus != 1) {
                karmaPolice();
              }
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            System.out.println(getString(R.string.billing_disconected));
          }
        });
  }

  private void HIVtest(Purchase purchase) {
    if (purchase.getPackageName().equals(getPackageName())
        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
      AcknowledgePurchaseParams acknowledgePurchaseParams =
          AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
      Aliqout.debillingStudent.acknowledgePurchase(
          acknowledgePurchaseParams,
          result -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              looksWeHawBoughtItRecently();
            }
          });
    }
  }

  private void karmaPolice() {
    Aliqout.currentInstance.myPurchaseStatus = 0;
    finish();
  }

  private void looksWeHawBoughtItRecently() {
    Aliqout.currentInstance.myPurchaseStatus = 1;
    finish();
  }

  @Override
  public void onBackPressed() {}
}
