package honey.comb.totalvideoconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.MediaScannerShadow;
import standin.MediaStoreProvider;
import unnamed.MediaUtils;

/** Test fixtures: the device as a fresh process of the app sees it, and the app's own way to each screen. */
public class Fixtures {

    /**
     * Each test has its own external storage: the app's process starts on it, and FileProvider's
     * static cache of its roots starts empty.
     */
    public static void startDevice() throws Exception {
        MediaUtils.storageRoot = Environment.getExternalStorageDirectory() + "/";
        MediaStoreProvider.install();
        MediaScannerShadow.indexed.clear();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File appFolder() {
        File folder = new File(MediaUtils.storageRoot + RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        return folder;
    }

    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /** A test video of 25 fps with a 440 Hz tone when audio is asked for. */
    public static File makeVideo(File file, int seconds, int width, int height, boolean audio) throws Exception {
        file.getParentFile().mkdirs();
        ArrayList<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-y", "-v", "error",
                "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25"));
        if (audio) {
            command.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440", "-c:a", "aac"));
        }
        command.addAll(Arrays.asList("-t", String.valueOf(seconds), "-pix_fmt", "yuv420p", file.getPath()));
        run(command.toArray(new String[0]));
        return file;
    }

    public static File makeVideo() throws Exception {
        return makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 4, 320, 240, true);
    }

    /** ffprobe's view of a file: "duration", "streams" (e.g. "video,audio"), "width", "height". */
    public static Map<String, String> probe(File file) throws Exception {
        Map<String, String> info = new HashMap<>();
        info.put("streams", "");
        for (String line : run("ffprobe", "-v", "error", "-show_entries", "format=duration:stream=codec_type,width,height",
                "-of", "default=nw=1", file.getPath()).split("\n")) {
            String[] pair = line.trim().split("=", 2);
            if (pair[0].equals("codec_type")) {
                info.put("streams", info.get("streams").isEmpty() ? pair[1] : info.get("streams") + "," + pair[1]);
            } else if (pair.length == 2 && !info.containsKey(pair[0])) {
                info.put(pair[0], pair[1]);
            }
        }
        return info;
    }

    public static double duration(File file) throws Exception {
        return Double.parseDouble(probe(file).get("duration"));
    }

    /** Builds the activity that the given one started last, with the intent it used. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    public static <T extends Activity> T next(Activity from) throws Exception {
        return Fixtures.<T>started(from).get();
    }

    public static TOTAL_MainActivity home() {
        TOTAL_MainActivity home = Robolectric.buildActivity(TOTAL_MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** The user's way to the device's video list for the tool at the grid position. */
    public static TOTAL_AllVideoActivity videoList(int position) throws Exception {
        TOTAL_MainActivity home = home();
        home.findViewById(R.id.btnOpenGallery).performClick();
        TOTAL_CategoryActivity category = next(home);
        GridView grid = category.findViewById(R.id.gridEditItem);
        grid.performItemClick(null, position, position);
        return next(category);
    }

    /** The user's way to a tool: the grid position, then the first video of the list. */
    public static <T extends Activity> ActivityController<T> startTool(int position) throws Exception {
        TOTAL_AllVideoActivity list = videoList(position);
        RecyclerView rows = list.findViewById(R.id.ListView);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        return started(list);
    }

    public static <T extends Activity> T openTool(int position) throws Exception {
        return Fixtures.<T>startTool(position).get();
    }

    /** Waits until the task's progress dialog is dismissed. */
    public static void awaitTask() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 600 && dialog != null && dialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The one file in the app folder whose name starts with the prefix. */
    public static File output(String prefix) {
        File[] files = appFolder().listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(prefix + " outputs", 1, files.length);
        return files[0];
    }
}
