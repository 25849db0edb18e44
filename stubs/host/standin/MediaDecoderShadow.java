// Stand-in for the device's media decoder, which Robolectric lacks: its built-in
// ShadowMediaMetadataRetriever decodes nothing, so this shadow of MediaMetadataRetriever
// hands the work on to Debian's ffprobe (metadata) and ffmpeg (frames).
// Register with "shadows=standin.MediaDecoderShadow" in robolectric.properties.
package standin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import java.io.File;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaMetadataRetriever.class)
public class MediaDecoderShadow {
  private String path;

  @Implementation
  protected void setDataSource(String path) {
    if (path == null || !new File(path).isFile()) {
      throw new IllegalArgumentException("No such file: " + path);
    }
    this.path = path;
  }

  /** The app hands in plain file paths as Uris. */
  @Implementation
  protected void setDataSource(Context context, Uri uri) {
    setDataSource(uri.getPath());
  }

  @Implementation
  protected String extractMetadata(int keyCode) {
    if (path == null) {
      return null;
    }
    if (keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION) {
      Long ms = durationMs(path);
      return ms == null ? null : Long.toString(ms);
    }
    // Any key other than the duration gives null in this stub, unlike Android, which also returns
    // values such as video width and height when the file has them.
    return null;
  }

  /**
   * The option argument is ignored here and the frame decoded at the exact time, whereas Android
   * uses it to choose a nearby sync frame or the closest frame.
   */
  @Implementation
  protected Bitmap getFrameAtTime(long timeUs, int option) {
    if (path == null) {
      return null;
    }
    String seconds = String.format(Locale.ROOT, "%.6f", Math.max(0, timeUs) / 1_000_000.0);
    byte[] png = runBytes("ffmpeg", "-v", "error", "-nostdin", "-ss", seconds, "-i", path,
        "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
    if (png == null || png.length == 0) {
      return null;
    }
    return BitmapFactory.decodeByteArray(png, 0, png.length);
  }

  @Implementation
  protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
    return getFrameAtTime(timeUs, option);
  }

  /** Duration of a media file in milliseconds via ffprobe, or null if unknown. */
  public static Long durationMs(String path) {
    String out = run("ffprobe", "-v", "error", "-show_entries", "format=duration",
        "-of", "default=nw=1:nk=1", path);
    try {
      return out == null ? null : Math.round(Double.parseDouble(out.trim()) * 1000);
    } catch (NumberFormatException e) {
      return null;
    }
  }

  private static String run(String... cmd) {
    byte[] out = runBytes(cmd);
    return out == null ? null : new String(out, java.nio.charset.StandardCharsets.UTF_8);
  }

  private static byte[] runBytes(String... cmd) {
    try {
      Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      p.getOutputStream().close();
      byte[] out = p.getInputStream().readAllBytes();
      return p.waitFor() == 0 ? out : null;
    } catch (java.io.IOException e) {
      return null;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return null;
    }
  }
}
