// Stand-in for the device's media store, which Robolectric lacks: a ContentProvider for
// authority "media" that answers MediaStore video and audio queries from the files
// really on external storage (Environment.getExternalStorageDirectory(), read at query time).
// Tests call MediaStoreProvider.install() before the app queries MediaStore.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.robolectric.Robolectric;

public class MediaStoreProvider extends ContentProvider {
  private static final String[] ALL_COLUMNS =
      {"_id", "_data", "title", "_size", "duration"};

  public static void install() {
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
  }

  @Override
  public boolean onCreate() {
    return true;
  }

  /**
   * Selection, selection arguments and sort order are ignored in this stub, and rows always come
   * sorted by path, unlike Android's media store, which filters and orders by them.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    String[] columns = projection == null ? ALL_COLUMNS : projection;
    MatrixCursor cursor = new MatrixCursor(columns);
    List<String> segments = uri.getPathSegments();
    String kind = segments.contains("video") ? "video" : segments.contains("audio") ? "audio" : null;
    if (kind == null) {
      return cursor;
    }
    Long wantedId = null;
    String last = uri.getLastPathSegment();
    if (last != null && last.matches("\\d+")) {
      wantedId = Long.parseLong(last);
    }
    List<File> files = new ArrayList<>();
    collect(Environment.getExternalStorageDirectory(), kind, files);
    files.sort((a, b) -> a.getAbsolutePath().compareTo(b.getAbsolutePath()));
    for (int i = 0; i < files.size(); i++) {
      // Ids here are ranks in path order, so they shift as files are added or removed, unlike the
      // media store's row ids, which stay fixed.
      long id = i + 1;
      if (wantedId == null || wantedId == id) {
        cursor.addRow(row(columns, id, files.get(i)));
      }
    }
    return cursor;
  }

  private static Object[] row(String[] columns, long id, File f) {
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    Object[] values = new Object[columns.length];
    for (int c = 0; c < columns.length; c++) {
      switch (columns[c]) {
        case "_id": values[c] = id; break;
        case "_data": values[c] = f.getAbsolutePath(); break;
        case "title": values[c] = dot < 0 ? name : name.substring(0, dot); break;
        case "_size": values[c] = f.length(); break;
        case "duration": values[c] = MediaDecoderShadow.durationMs(f.getAbsolutePath()); break;
        default: values[c] = null;
      }
    }
    return values;
  }

  private static List<String> extensions(String kind) {
    switch (kind) {
      case "video": return Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");
      default: return Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "flac");
    }
  }

  private static void collect(File dir, String kind, List<File> out) {
    File[] children = dir == null ? null : dir.listFiles();
    if (children == null) {
      return;
    }
    for (File f : children) {
      if (f.isDirectory()) {
        collect(f, kind, out);
      } else if (f.isFile()) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && extensions(kind).contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
          out.add(f);
        }
      }
    }
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  /**
   * Writes change nothing in this stub: delete removes no row or file and reports 0, where
   * Android's media store deletes the matching rows.
   */
  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }
}
