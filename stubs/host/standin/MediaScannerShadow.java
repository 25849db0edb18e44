// Stand-in for the device's media scanner, which Robolectric's own shadow only records: a
// scan request indexes a file only if the file exists when the scan runs, as on a device.
// Register with "shadows=standin.MediaScannerShadow" in robolectric.properties.
package standin;

import android.content.Context;
import android.media.MediaScannerConnection;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
  /** The paths indexed so far; the app scans from its background tasks. */
  public static final List<String> indexed = Collections.synchronizedList(new ArrayList<>());

  @Implementation
  protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
      MediaScannerConnection.OnScanCompletedListener callback) {
    for (String path : paths) {
      if (new File(path).exists()) {
        indexed.add(path);
      }
    }
  }
}
