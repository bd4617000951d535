package taldatix.mappstitanic.abokv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part around the app: starts the launcher activity, starts each activity the app
 * asks for, and returns to the one below when the top one finishes. Nothing else.
 */
class Host {
  final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

  Host() {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("taldatix.mappstitanic.abokv");
    open(launch);
  }

  Activity top() {
    return stack.peek().get();
  }

  /** Lets the app run on its own until done holds, for at most the given real time. */
  Host runUntil(BooleanSupplier done, long millis) throws InterruptedException {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (next != null && next.getComponent() != null) {
        stack.peek().pause();
        open(next);
      }
      stack.removeIf(c -> c != stack.peek() && c.get().isFinishing());
      if (top().isFinishing() && stack.size() > 1) {
        stack.pop().pause().destroy();
        stack.peek().resume();
      }
      Thread.sleep(5);
    }
    return this;
  }

  private void open(Intent intent) {
    try {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      stack.push(Robolectric.buildActivity(type, intent).setup());
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }
}
