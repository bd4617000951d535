/*
 * Decides whether to show a subscription paywall or move on to the app's main screen. onCreate
 * only stores this instance in a static field and, after 200 ms, opens EveryDay. EveryDay connects
 * billing, writes myPurchaseStatus into this instance and finishes, which brings this activity
 * back to onResume. At 1 onResume runs a progress countdown that then opens Bottom; at 0 it
 * queries the price, shows the paywall with a looping video, price texts and two links, and lets a
 * tap start the purchase. At -1 onResume sets no layout at all.
 */
package taldatix.mappstitanic.abokv;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class Aliqout extends AppCompatActivity {
  // -1: not checked yet, 0: no subscription, 1: subscribed
  public int myPurchaseStatus = -1;
  Timer countdownTimer;
  private String skuId = "text_for_all";
  private ProgressBar progressBar;
  public static TextView firstPriceText;
  public static TextView secondPriceText;
  /**
   * Built and connected by EveryDay; branch 0 of onResume is reached only after EveryDay set the
   * status, which happens once this client has connected.
   */
  public static com.android.billingclient.api.BillingClient debillingStudent;
  public static SkuDetails obtainedSkuDetails;
  /**
   * Gives EveryDay a context for the billing client and the instance whose myPurchaseStatus it
   * sets.
   */
  public static Aliqout currentInstance;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    currentInstance = this;
    Timer timer = new Timer();
    // Runs once on the timer's own thread, then cancels its timer so that thread ends.
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        Intent launchBilling = new Intent(Aliqout.this, EveryDay.class);
        startActivity(launchBilling);
        timer.cancel();
      }
    };
    timer.schedule(timerTask, 200);
  }

  /**
   * Back does nothing on either screen of this activity.
   */
  @Override
  public void onBackPressed() {}

  @Override
  protected void onPause() {
    super.onPause();
    // The countdown stops while away; onResume starts it again.
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // setContentView inflates the layout again on every resume, so after a pause the countdown
    // restarts from zero rather than where the cancelled timer stopped.
    if (myPurchaseStatus == 1) {
      setContentView(R.layout.screen_start);
      progressBar = findViewById(R.id.progress_start_screen);
      countdownTimer = new Timer();
      TimerTask timerTask =
          new TimerTask() {
            @Override
            public void run() {

              // Views may only be changed on the UI thread. Each 50 ms tick adds 1, so with a max
              // of 100 the countdown takes about 5 seconds before Bottom opens.
              runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      if (progressBar.getProgress() >= progressBar.getMax()) {
                        countdownTimer.cancel();
                        startMainActivityAndCLoseCurrent();
                      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        progressBar.setProgress(progressBar.getProgress() + 1, true);
                      } else {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                      }
                    }
                  });
            }
          };
      countdownTimer.schedule(timerTask, 50L, 50);
    } else if (myPurchaseStatus == 0) {
      // The result arrives later through the callback. The price views it writes into are looked
      // up further down, so they must be set before the result is applied.
      SkuDetailsParams skuDetailsParams =
          SkuDetailsParams.newBuilder()
              .setSkusList(Collections.singletonList(skuId))
              .setType(BillingClient.SkuType.SUBS)
              .build();

      debillingStudent.querySkuDetailsAsync(
          skuDetailsParams,
          (billingResult, list) -> {
            // On any other code nothing is stored, and obtainedSkuDetails keeps its earlier value,
            // which is null unless a previous query succeeded.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
              for (SkuDetails details : list) {
                if (details.getSku().equals(skuId)) {
                  obtainedSkuDetails = details;
                  combineResultPrice(details);
                }
              }
            }
          });
      setContentView(R.layout.mic_5rt);
      GifImageView continueImage = findViewById(R.id.hopheylalalei);
      handleContinuePurchaseClick(continueImage);
      VideoView videoView = findViewById(R.id.vq);
      firstPriceText = findViewById(R.id.teyey737hh);
      secondPriceText = findViewById(R.id.nnbf_8383yy);
      TextView firstLinkText = findViewById(R.id.trtn_txt4u_1);
      TextView secondLinkText = findViewById(R.id.tebdg_hfyterms2);
      firstLinkText.setOnClickListener(v -> {
        openInBrowser(getString(R.string.knljbkhjvbkjsnlgr));
      });
      secondLinkText.setOnClickListener(v -> {
        openInBrowser(getString(R.string.gnjbhsefkns));
      });
      setupVideoView(videoView);
    }
  }

  private void openInBrowser(String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  private void startMainActivityAndCLoseCurrent() {
    Intent intent = new Intent(this, Bottom.class);
    startActivity(intent);
    finish();
  }

  private void handleContinuePurchaseClick(GifImageView continueImage) {
    continueImage.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Both values are filled in asynchronously, so a tap made before billing has connected
            // or before the price has arrived only shows the toast.
            if (debillingStudent != null && obtainedSkuDetails != null) {
              BillingFlowParams flowParams =
                  BillingFlowParams.newBuilder().setSkuDetails(obtainedSkuDetails).build();
              // The result of the purchase reaches the listener that EveryDay set on this client.
              debillingStudent.launchBillingFlow(Aliqout.this, flowParams);
            } else {
              alertMessage(getString(R.string.alert_error1));
            }
          }
        });
  }

  /**
   * With a price of "$4.99", the first text reads w1w, then "$4.99", then w2w, joined by spaces.
   * The second text places the same price twice, between v1v, v2v and v3v.
   */
  private void combineResultPrice(SkuDetails details) {
    firstPriceText.setText(getString(R.string.w1w) + " " + details.getPrice() + " " + getString(R.string.w2w));
    secondPriceText.setText(getString(R.string.v1v)
        + " "
        + details.getPrice()
        + " "
        + getString(R.string.v2v)
        + " "
        + details.getPrice()
        + " "
        + getString(R.string.v3v));
  }

  private void setupVideoView(VideoView videoView) {
    videoView.setVideoURI(getVideoUri());
    // VideoView has no looping setting of its own, so looping is set on the MediaPlayer handed to
    // the prepared callback.
    videoView.setOnPreparedListener(mediaPlayer -> {
      mediaPlayer.setLooping(true);
      videoView.start();
    });
  }

  private Uri getVideoUri() {
    return Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.paywall_video);
  }

  private void alertMessage(String message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
