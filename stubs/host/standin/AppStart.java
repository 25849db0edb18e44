// The start, the host's part only: launches the app the way Android does (the activity of the
// manifest's launcher intent) under Robolectric, with the stand-ins in place, and prints what the
// home screen shows. Run by the README's start command; surefire's normal run leaves it out.
package standin;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    MediaStoreProvider.install();
    String pkg = RuntimeEnvironment.getApplication().getPackageName();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
    Activity screen = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    shadowOf(getMainLooper()).idle();
    System.out.println("Started " + launch.getComponent().getClassName());
    show(screen.findViewById(android.R.id.content), "  ");
    String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? null
        : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
    System.out.println("Permissions asked: " + Arrays.toString(asked));
    System.out.println("ffmpeg unpacked and executable: "
        + new File("/data/data/" + pkg + "/ffmpeg").canExecute());
  }

  /** Prints the views of the app's layout that have an id, as a person sees them. */
  private static void show(View view, String indent) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
      CharSequence words = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
      System.out.println(indent + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId())
          + (words == null ? "" : " \"" + words + "\"") + " " + view.getWidth() + "x" + view.getHeight());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        show(((ViewGroup) view).getChildAt(i), indent);
      }
    }
  }
}
