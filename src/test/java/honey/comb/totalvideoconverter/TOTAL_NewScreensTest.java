/*
 * Tests of the My Videos screen and of two tools' output frame sizes. The My Videos test makes two
 * videos in the app folder, then checks the rows, playback through an ACTION_VIEW intent and
 * deletion behind a yes/no dialog. The other two tests run a tool with one option checked and read
 * the output's size with Fixtures.probe. Storage is granted in setUp, before any screen reads
 * files.
 */
package honey.comb.totalvideoconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_NewScreensTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startDevice();
        // Granted here rather than per test because both screens read or write the app folder as
        // soon as they start.
        Fixtures.grantStorage();
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row's delete control and answers the dialog. */
    void delete(ListView list, int row, int answer) {
        list.getChildAt(row).findViewById(R.id.btnDelete).performClick();
        // The first idle lets the confirmation dialog show; the second, after the answer, lets the
        // list redraw so the row count below is current.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void myVideosListsPlaysAndDeletesOnlyOnYes() throws Exception {
        // The number after the file is the length in seconds, as the 00:02 and 00:03 rows below
        // confirm.
        File a = Fixtures.makeVideo(new File(Fixtures.appFolder(), "a.mp4"), 2, 320, 240, true);
        File b = Fixtures.makeVideo(new File(Fixtures.appFolder(), "b.mp4"), 3, 320, 240, true);
        TOTAL_MainActivity home = Fixtures.home();
        home.findViewById(R.id.btnOpenVideo1).performClick();
        TOTAL_MyVideoCreationActivity screen = Fixtures.next(home);
        ListView list = screen.findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, list.getChildCount());
        // Size is shown in whole kilobytes by integer division, so for example a 5000-byte file
        // reads "4KB"; rows come in name order, a then b.
        String[][] rows = {{"a", "00:02", a.length() / 1024 + "KB"}, {"b", "00:03", b.length() / 1024 + "KB"}};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(String.join(" ", rows[i]),
                    text(row, R.id.textView1) + " " + text(row, R.id.txtTime) + " " + text(row, R.id.txtSize));
        }

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The file is offered through the app's content provider authority, with the space in the
        // folder name "Total Video Converter" encoded as %20.
        assertEquals("content://honey.comb.totalvideoconverter.provider/external/Total%20Video%20Converter/a.mp4",
                play.getData().toString());

        // Yes removes both the file and its row, leaving b as the only row.
        delete(list, 0, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("b", text(list.getChildAt(0), R.id.textView1));

        // No leaves the file and the row in place.
        delete(list, 0, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(b.exists());
        assertEquals(1, list.getChildCount());
    }

    /**
     * btnMute is the button that starts the work in these tools; the output is found by its name
     * prefix once the background task has finished.
     */
    Map<String, String> convert(int position, int choice, String prefix) throws Exception {
        Fixtures.makeVideo();
        Activity tool = Fixtures.openTool(position);
        tool.findViewById(choice).performClick();
        tool.findViewById(R.id.btnMute).performClick();
        Fixtures.awaitTask();
        return Fixtures.probe(Fixtures.output(prefix));
    }

    @Test
    public void resizeWritesTheChosenFrameSize() throws Exception {
        // Position 6 is the resize tool, and its rb2x choice gives a 640x360 frame.
        Map<String, String> out = convert(6, R.id.rb2x, "Resize_");
        assertEquals("640x360", out.get("width") + "x" + out.get("height"));
    }

    @Test
    public void rotateBy90SwapsWidthAndHeight() throws Exception {
        // Position 11 is the rotation tool; the rb1x choice turns the frame a quarter turn, so a
        // 320x240 frame comes out 240x320.
        Map<String, String> out = convert(11, R.id.rb1x, "Rotate_");
        assertEquals("240x320", out.get("width") + "x" + out.get("height"));
    }
}
