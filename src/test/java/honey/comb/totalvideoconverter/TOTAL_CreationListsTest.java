/*
 * Robolectric tests for the three lists behind home tiles: the GIF grid, the image grid and the
 * audio list. Each test first opens its list while the folder holds no usable files and checks the
 * empty panel. It then writes real media with ffmpeg's lavfi sources, reopens the list and drives
 * the real views: the preview dialog, OptionsPopup items, the share chooser and the delete
 * confirmation. Helpers idle the main looper after every click, so posted work and dialogs have
 * settled before the assertions run. The tests start the ffmpeg executable, so it must be
 * available on the machine that runs them.
 */
package honey.comb.totalvideoconverter;

import static android.content.DialogInterface.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_CreationListsTest {
    /**
     * Expected content URI prefix of a shared file; the file's path inside the app folder, such as
     * "b.gif" or "Image/b.jpg", is appended to it.
     */
    static final String URI = "content://honey.comb.totalvideoconverter.provider/external/Total%20Video%20Converter/";

    @Before
    public void setUp() throws Exception {
        // Fresh storage and an empty FileProvider cache for each test, so files and cached roots
        // from an earlier test never appear.
        Fixtures.startDevice();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Opens the list behind a home tile; checks it shows the empty panel or the list. */
    static Activity open(int tile, int listId, boolean empty) throws Exception {
        Activity home = Fixtures.home();
        home.findViewById(tile).performClick();
        Activity list = Fixtures.next(home);
        // Exactly one of the two is visible: the no-video panel when empty is true, otherwise the
        // list.
        assertEquals(empty, list.findViewById(R.id.linNoVideo).getVisibility() == View.VISIBLE);
        assertEquals(!empty, list.findViewById(listId).getVisibility() == View.VISIBLE);
        return list;
    }

    static File make(File out, String... lavfi) throws Exception {
        out.getParentFile().mkdirs();
        // The lavfi arguments follow -i, so the first one names the source and any others are
        // output options. For example make(out, "sine", "-t", "1.5", "-c:a", "aac") runs ffmpeg
        // ... -i sine -t 1.5 -c:a aac followed by the output path.
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-nostdin", "-v", "error", "-f", "lavfi", "-i"));
        command.addAll(List.of(lavfi));
        command.add(out.getPath());
        Fixtures.run(command.toArray(new String[0]));
        return out;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The grid's rows by the name they show. */
    static Map<String, View> rows(RecyclerView grid) {
        // Idle first so the adapter's rows are bound and laid out before their holders are looked
        // up; rows that show the same name overwrite each other in the map.
        idle();
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = grid.findViewHolderForAdapterPosition(i).itemView;
            rows.put(text(row, R.id.txtName), row);
        }
        return rows;
    }

    /** Opens the row's OptionsPopup and clicks the item with the title. */
    static void option(View row, String title) {
        row.findViewById(R.id.option).performClick();
        // The content view is the LinearLayout that OptionsPopup.show built, and each of its
        // children is a TextView row showing an item title.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each row with a matching title is clicked, and the click also dismisses the popup.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
            }
        }
        idle();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    static void assertShared(Activity list, String path, String type) {
        // getNextStartedActivity removes the intent it returns, so each share can be checked only
        // once.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // The stream must be a content URI from the provider, not a plain file path.
        assertEquals(Uri.parse(URI + path), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Preview and Share act on the tapped row b; Delete's No keeps a, Yes deletes a alone. */
    static void previewShareDelete(Activity list, RecyclerView grid, File a, File b, String sharedB, String type) {
        // Tapping the thumbnail of row b opens the preview dialog.
        rows(grid).get("b").findViewById(R.id.ImageView).performClick();
        idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        // the file Glide was asked to load into the dialog
        String load = "" + preview.findViewById(R.id.image).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The trailing comma keeps a path that only starts with b's path from matching, so the
        // check proves that the dialog loaded the tapped row.
        assertTrue(load, load.contains("[model=" + b.getPath() + ","));
        preview.dismiss();
        option(rows(grid).get("b"), "Share");
        assertShared(list, sharedB, type);
        option(rows(grid).get("a"), "Delete");
        // No must leave the file in place.
        answer(BUTTON_NEGATIVE);
        assertTrue(a.exists());
        option(rows(grid).get("a"), "Delete");
        // Yes deletes only a, and the grid is refreshed down to the single remaining row.
        answer(BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertEquals(Set.of("b"), rows(grid).keySet());
    }

    static void deleteFirst(ListView rows, int button) {
        // With this few rows, child 0 is also the first item of the adapter.
        rows.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        answer(button);
    }

    @Test
    public void gifGridListsGifsOverOneKbAndActsOnTappedRow() throws Exception {
        // Exactly 1024 bytes is not over 1 KB, so tiny.gif is left out and the grid still counts
        // as empty.
        Files.write(new File(Fixtures.appFolder(), "tiny.gif").toPath(), new byte[1024]);
        open(R.id.btnOpenGIF, R.id.lstfavouriteVideo, true);

        // The two frame sizes give files of different lengths, so each row's size label is checked
        // against its own file.
        File a = make(new File(Fixtures.appFolder(), "a.gif"), "testsrc=size=160x120:rate=10", "-t", "1");
        File b = make(new File(Fixtures.appFolder(), "b.gif"), "testsrc=size=96x72:rate=10", "-t", "1");
        Activity list = open(R.id.btnOpenGIF, R.id.lstfavouriteVideo, false);
        RecyclerView grid = list.findViewById(R.id.lstfavouriteVideo);
        Map<String, View> rows = rows(grid);
        assertEquals(Set.of("a", "b"), rows.keySet());
        for (File gif : List.of(a, b)) {
            // Size labels are whole kilobytes rounded down; a file of 5300 bytes shows "5KB".
            assertEquals(gif.length() / 1024 + "KB", text(rows.get(gif.getName().substring(0, 1)), R.id.txtSize));
        }
        // GIFs sit directly in the app folder, so only the file name follows the URI prefix.
        previewShareDelete(list, grid, a, b, "b.gif", "image/gif");
    }

    @Test
    public void imageGridActsOnTappedRowAndToastsWhenEmpty() throws Exception {
        // The Image subfolder does not exist yet, which must also show the empty panel.
        open(R.id.btnImages, R.id.recyclerview_img, true);

        File folder = new File(Fixtures.appFolder(), "Image");
        // One frame written with a .jpg name gives a single JPEG image.
        File a = make(new File(folder, "a.jpg"), "testsrc=size=160x120", "-frames:v", "1");
        File b = make(new File(folder, "b.jpg"), "testsrc=size=96x72", "-frames:v", "1");
        Activity list = open(R.id.btnImages, R.id.recyclerview_img, false);
        RecyclerView grid = list.findViewById(R.id.recyclerview_img);
        assertEquals(Set.of("a", "b"), rows(grid).keySet());
        // Images live in the Image subfolder, so the shared path includes "Image/".
        previewShareDelete(list, grid, a, b, "Image/b.jpg", "image/*");
        // No toast appears while rows remain.
        assertNull(ShadowToast.getLatestToast());

        // Deleting the last image leaves the grid empty, and the toast reports that no image was
        // found.
        option(rows(grid).get("b"), "Delete");
        answer(BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioListPlaysSharesAndDeletesRows() throws Exception {
        open(R.id.btnAudio, R.id.lstfavouriteVideo, true);

        // Each entry holds the name, the length passed to ffmpeg and the time the row should show.
        // The fractional lengths show that seconds are truncated, so 1.5 s shows as 00:01. c is
        // shorter than b, so the a, b, c row order can only come from sorting by path.
        String[][] shown = {{"a", "1.5", "00:01"}, {"b", "3.5", "00:03"}, {"c", "2.5", "00:02"}};
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            files[i] = make(new File(Fixtures.appFolder(), shown[i][0] + ".aac"), "sine", "-t", shown[i][1], "-c:a", "aac");
        }
        Activity list = open(R.id.btnAudio, R.id.lstfavouriteVideo, false);
        ListView rows = list.findViewById(R.id.lstfavouriteVideo);
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(shown[i][0], text(row, R.id.textView1));
            assertEquals(shown[i][2], text(row, R.id.txtTime));
            assertEquals(files[i].length() / 1024 + "KB", text(row, R.id.txtSize));
        }

        // Clicking row 1, which is b, must start a viewer with a readable content URI rather than
        // a file path.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(Uri.parse(URI + "b.aac"), play.getData());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        rows.getChildAt(0).findViewById(R.id.btnShare).performClick();
        assertShared(list, "a.aac", "audio/*");

        // First No keeps a, then Yes deletes it, and b moves up to row 0.
        deleteFirst(rows, BUTTON_NEGATIVE);
        assertTrue(files[0].exists());
        deleteFirst(rows, BUTTON_POSITIVE);
        assertFalse(files[0].exists());
        assertEquals("b", text(rows.getChildAt(0), R.id.textView1));
        assertNull(ShadowToast.getLatestToast());

        // After a is deleted the rows are b and c, so a long click on position 1 asks to delete c
        // and Yes removes files[2].
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1);
        answer(BUTTON_POSITIVE);
        assertFalse(files[2].exists());
        assertTrue(files[1].exists());

        // Deleting the last row empties the list, and only then does a toast appear.
        deleteFirst(rows, BUTTON_POSITIVE);
        assertFalse(files[1].exists());
        assertEquals(0, rows.getCount());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
