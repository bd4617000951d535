package taldatix.mappstitanic.abokv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches the app as Android's launcher would, lets it run for a few
 * seconds with Host playing the device, and prints what the screen it ends on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    Host host = new Host().runUntil(() -> false, 3000);
    System.out.println("Screen: " + host.top().getClass().getSimpleName());
    print(host.top().findViewById(android.R.id.content), "  ");
  }

  private static void print(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
    String shows = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
        : view instanceof ImageView ? " (image)" : "";
    System.out.println(indent + view.getClass().getSimpleName() + id + shows);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
