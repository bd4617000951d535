package taldatix.mappstitanic.abokv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
  @Before
  public void emptyStore() {
    BillingClient.purchases.clear();
    BillingClient.paid = false;
    BillingClient.catalogue.put("text_for_all", "$4.99");
    Aliqout.obtainedSkuDetails = null;
  }

  /** Starts the app and runs it until EveryDay has checked and Aliqout is back on top. */
  private Host checked() throws InterruptedException {
    Host host = new Host();
    return host.runUntil(() -> host.stack.size() == 1 && Aliqout.currentInstance.myPurchaseStatus != -1, 3000);
  }

  private String text(int id) {
    return ((TextView) Aliqout.currentInstance.findViewById(id)).getText().toString();
  }

  @Test
  public void withoutPurchaseThePaywallShowsPricesAndLinks() throws Exception {
    Aliqout aliqout = (Aliqout) checked().top();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, aliqout.myPurchaseStatus);
    assertEquals(aliqout.getString(R.string.w1w) + " $4.99 " + aliqout.getString(R.string.w2w), text(R.id.teyey737hh));
    assertEquals(aliqout.getString(R.string.v1v) + " $4.99 " + aliqout.getString(R.string.v2v) + " $4.99 "
        + aliqout.getString(R.string.v3v), text(R.id.nnbf_8383yy));
    aliqout.onBackPressed();
    assertFalse(aliqout.isFinishing());

    aliqout.findViewById(R.id.trtn_txt4u_1).performClick();
    Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    assertEquals(aliqout.getString(R.string.knljbkhjvbkjsnlgr), browser.getDataString());
    aliqout.findViewById(R.id.tebdg_hfyterms2).performClick();
    assertEquals(aliqout.getString(R.string.gnjbhsefkns),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

    aliqout.findViewById(R.id.hopheylalalei).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, aliqout.myPurchaseStatus);
    assertTrue(BillingClient.purchases.isEmpty());
  }

  @Test
  public void continueWithoutKnownPriceAlerts() throws Exception {
    BillingClient.catalogue.clear();
    Aliqout aliqout = (Aliqout) checked().top();
    aliqout.findViewById(R.id.hopheylalalei).performClick();
    assertEquals(aliqout.getString(R.string.alert_error1), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aPaidFlowIsAcknowledgedAndSubscribes() throws Exception {
    Aliqout aliqout = (Aliqout) checked().top();
    shadowOf(Looper.getMainLooper()).idle();
    BillingClient.paid = true;
    aliqout.findViewById(R.id.hopheylalalei).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, aliqout.myPurchaseStatus);
    assertEquals(1, BillingClient.purchases.size());
  }

  @Test
  public void onlyAPurchaseOfThisPackageCounts() throws Exception {
    BillingClient.purchases.add(new Purchase("some.other.app", "t1", Purchase.PurchaseState.PURCHASED));
    assertEquals(0, ((Aliqout) checked().top()).myPurchaseStatus);

    BillingClient.purchases.add(new Purchase("taldatix.mappstitanic.abokv", "t2", Purchase.PurchaseState.PURCHASED));
    Host host = checked();
    Aliqout aliqout = (Aliqout) host.top();
    assertEquals(1, aliqout.myPurchaseStatus);
    host.runUntil(() -> false, 300);
    host.stack.peek().pause().stop().restart().resume();
    ProgressBar progress = aliqout.findViewById(R.id.progress_start_screen);
    host.runUntil(() -> host.top() instanceof Bottom, 8000);
    host.runUntil(() -> false, 300);
    assertEquals(progress.getMax(), progress.getProgress());
    assertTrue(aliqout.isFinishing());
    assertEquals(1, host.stack.size());
    assertEquals(Bottom.class, host.top().getClass());
  }
}
