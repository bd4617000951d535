package taldatix.mappstitanic.abokv;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import taldatix.mappstitanic.abokv.fragments.DetailsFragment;

/** The catalogue behind the subscription check, started directly. */
@RunWith(RobolectricTestRunner.class)
public class BottomTest {
  private ActivityController<Bottom> controller;
  private Bottom bottom;

  @Before
  public void open() {
    controller = Robolectric.buildActivity(Bottom.class).setup();
    bottom = controller.get();
    settle();
  }

  private void settle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  private SharedPreferences favourites() {
    return bottom.getSharedPreferences("favorites", Context.MODE_PRIVATE);
  }

  private RecyclerView list() {
    return bottom.findViewById(R.id.recyclerView);
  }

  private View row(int position) {
    settle();
    return list().findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  private void click(int id) {
    bottom.findViewById(id).performClick();
    settle();
  }

  private Fragment details() {
    return bottom.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
  }

  @Test
  public void everyItemShowsAsARow() {
    String[] titles = {"Sunny Village", "Night Castle", "Ocean Base"};
    assertEquals(titles.length, list().getAdapter().getItemCount());
    for (int i = 0; i < titles.length; i++) {
      assertEquals(titles[i], text(row(i), R.id.textTitle));
      assertFalse(text(row(i), R.id.textDesc).isEmpty());
      assertNotNull(((ImageView) row(i).findViewById(R.id.imageItem)).getDrawable());
    }
  }

  @Test
  public void heartsMakeFavouritesThatOutliveARestart() {
    for (String key : new String[] {"0", "1", "2"}) {
      assertFalse(favourites().getBoolean(key, true));
    }
    ImageView heart = row(1).findViewById(R.id.imageLike);
    heart.performClick();
    assertTrue(favourites().getBoolean("1", false));
    assertEquals(R.drawable.liked, shadowOf(heart.getDrawable()).getCreatedFromResId());
    click(R.id.textFavList);
    assertEquals(1, list().getAdapter().getItemCount());
    assertEquals(View.VISIBLE, bottom.findViewById(R.id.dot3).getVisibility());
    assertEquals(View.INVISIBLE, bottom.findViewById(R.id.dot1).getVisibility());
    click(R.id.textMainList);
    assertEquals(3, list().getAdapter().getItemCount());
    assertEquals(View.VISIBLE, bottom.findViewById(R.id.dot2).getVisibility());
    assertEquals(View.INVISIBLE, bottom.findViewById(R.id.dot4).getVisibility());

    click(R.id.textFavList);

    controller.pause().stop().destroy();
    open();
    ImageView kept = row(1).findViewById(R.id.imageLike);
    assertEquals(R.drawable.liked, shadowOf(kept.getDrawable()).getCreatedFromResId());
    kept.performClick();
    assertEquals(3, list().getAdapter().getItemCount());
  }

  @Test
  public void unlikingInFavouritesDropsTheRow() {
    row(0).findViewById(R.id.imageLike).performClick();
    row(2).findViewById(R.id.imageLike).performClick();
    click(R.id.textFavList);
    row(0).findViewById(R.id.imageLike).performClick();
    assertFalse(favourites().getBoolean("0", true));
    assertEquals(1, list().getAdapter().getItemCount());
    assertEquals("Ocean Base", text(row(0), R.id.textTitle));
  }

  @Test
  public void theMenuIconSlidesThePanel() {
    View panel = bottom.findViewById(R.id.imageChooserBack);
    ImageView icon = bottom.findViewById(R.id.imageAnimation);
    assertTrue(panel.getHeight() > 0);
    assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
    click(R.id.relativeAboveImage);
    assertEquals(0, panel.getTranslationY(), 0);
    assertTrue(icon.getDrawable() instanceof AnimatedVectorDrawable);
    assertEquals(R.drawable.tree_to_x, shadowOf(icon.getDrawable()).getCreatedFromResId());
    click(R.id.relativeAboveImage);
    assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
    assertEquals(R.drawable.x_to_tree, shadowOf(icon.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void detailsShowTheItemAndShareItsHeart() {
    row(2).findViewById(R.id.imageLike).performClick();
    click(R.id.textFavList);
    row(0).performClick();
    settle();
    View details = details().getView();
    assertTrue(details() instanceof DetailsFragment);
    assertEquals("Ocean Base", text(details, R.id.textTitle));
    assertEquals("An underwater base with glass domes.", text(details, R.id.textDesc));
    assertNotNull(((ImageView) details.findViewById(R.id.imageInside)).getDrawable());

    details.findViewById(R.id.likeInside).performClick();
    assertFalse(favourites().getBoolean("2", true));
    assertEquals(0, list().getAdapter().getItemCount());
    details.findViewById(R.id.likeInside).performClick();
    assertTrue(favourites().getBoolean("2", false));
    assertEquals(1, list().getAdapter().getItemCount());

    Fragment shown = details();
    details.findViewById(R.id.imageBack).performClick();
    settle();
    assertFalse(shown.isAdded());
  }

  @Test
  public void turningTheScreenBuildsTheListAgain() {
    row(0).performClick();
    settle();
    controller.recreate();
    bottom = controller.get();
    settle();
    assertEquals(1, bottom.getSupportFragmentManager().getFragments().size());
    assertEquals("Sunny Village", text(row(0), R.id.textTitle));
  }

  /** Opens the details of the second item and answers the request for storage. */
  private Button downloading() {
    Button button = askForStorage(1);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    answer(PackageManager.PERMISSION_GRANTED);
    assertEquals(bottom.getString(R.string.gnjshknrfs), button.getText().toString());
    return button;
  }

  @Test
  public void closingDetailsWhileTheFileIsPreparedIsHarmless() throws Exception {
    List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    try {
      // Back before the 2 s timer fires, then back after it fired but before its text change ran.
      downloading();
      bottom.onBackPressed();
      Thread.sleep(2300);
      settle();
      row(1).performClick();
      settle();
      details().getView().findViewById(R.id.bot).performClick();
      Thread.sleep(2300);
      bottom.onBackPressed();
      settle();
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(before);
    }
    assertEquals(List.of(), crashes);
  }

  /** Opens the details of the second item, answers the request for storage, waits for the button. */
  private Button readyButton() throws InterruptedException {
    Button button = downloading();
    button.performClick();
    for (int i = 0; i < 300 && button.getText().toString().equals(bottom.getString(R.string.gnjshknrfs)); i++) {
      Thread.sleep(10);
      settle();
    }
    assertEquals(bottom.getString(R.string.mnjgoisorgmsl), button.getText().toString());
    return button;
  }

  private Button askForStorage(int position) {
    row(position).performClick();
    settle();
    Button button = details().getView().findViewById(R.id.bot);
    button.performClick();
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
        shadowOf(bottom).getLastRequestedPermission().requestedPermissions);
    return button;
  }

  private void answer(int grant) {
    ShadowActivity.PermissionsRequest request = shadowOf(bottom).getLastRequestedPermission();
    bottom.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
  }

  @Test
  public void theFileIsCopiedAndOpenedInTheGame() throws Exception {
    ComponentName game = new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.Main");
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(bottom.getPackageManager()).addActivityIfNotPresent(game);
    shadowOf(bottom.getPackageManager()).addIntentFilterForActivity(game, launcher);

    readyButton().performClick();
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    assertEquals(game, open.getComponent());
    assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    assertEquals("taldatix.mappstitanic.abokv.fileprovider", open.getData().getAuthority());
    assertEquals("item2.mcpack", open.getData().getLastPathSegment());
    try (InputStream asset = bottom.getAssets().open("embarrass/item2.mcpack")) {
      File copy = new File(bottom.getExternalFilesDir(null), "item2.mcpack");
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
    }
  }

  @Test
  public void withoutTheGameTheStorePageOpens() throws Exception {
    readyButton().performClick();
    assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"),
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
  }

  @Test
  public void aDeniedPermissionIsToldAndNothingStarts() {
    Button button = askForStorage(0);
    answer(PackageManager.PERMISSION_DENIED);
    assertEquals(bottom.getString(R.string.permission_dialogh), ShadowToast.getTextOfLatestToast());
    assertEquals(bottom.getString(R.string.download), button.getText().toString());
  }
}
