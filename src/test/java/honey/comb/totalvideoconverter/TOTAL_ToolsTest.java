/*
 * Runs each tool the way the video list opens it, on the video setUp makes, and checks what the
 * bundled ffmpeg writes: lengths and streams via Fixtures.duration and Fixtures.probe, file
 * headers, image counts and pixel colours. A tool is opened with Fixtures.openTool(position), an
 * option may be checked, the start button is pressed and Fixtures.awaitTask waits for the
 * background work before outputs are read by name prefix. The tests also check side effects:
 * toasts, paths added to MediaScannerShadow.indexed, cursors the media store hands out being
 * closed, and the player's periodic updates stopping once a tool is destroyed.
 */
package honey.comb.totalvideoconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import honey.comb.totalvideoconverter.TOTAL_ui.*;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.MediaScannerShadow;
import standin.MediaStoreProvider;

/** Each tool as the video list opens it, on a 4 s video with sound, through the bundled ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class TOTAL_ToolsTest {
    File video;

    @Before
    public void setUp() throws Exception {
        Fixtures.startDevice();
        Fixtures.grantStorage();
        // Kept in a field so tests can compare output lengths with it; the snapshot test writes
        // new content into this same file before opening the tool.
        video = Fixtures.makeVideo();
    }

    /** Checks the speed choice, presses the button and waits for the task. */
    static void convert(Activity tool, int choice) throws Exception {
        // A choice of 0 keeps the tool's default option.
        if (choice != 0) {
            ((RadioButton) tool.findViewById(choice)).performClick();
        }
        // btnMute is the start button in every tool, whatever the tool does.
        tool.findViewById(R.id.btnMute).performClick();
        Fixtures.awaitTask();
    }

    static File[] images() {
        File[] files = new File(Fixtures.appFolder(), "Image").listFiles();
        // listFiles gives null when the Image folder is missing or is a plain file, so callers get
        // an empty array and counts read 0.
        return files == null ? new File[0] : files;
    }

    /** The media store, keeping each cursor that it hands out. */
    public static class CursorKeepingMediaStore extends MediaStoreProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can only
         * reach the cursors through the class; the list is never cleared here.
         */
        static final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each cursor is recorded as it leaves the provider, so the test can later check that
            // the app closed every one.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            cursors.add(cursor);
            return cursor;
        }
    }

    static void assertIndexed(File output) {
        // The file name serves as the failure message.
        assertTrue(output.getName(), MediaScannerShadow.indexed.contains(output.getPath()));
    }

    @Test
    public void slowAndFastVideoScaleTheLength() throws Exception {
        convert(Fixtures.openTool(2), R.id.rb2x);
        // rb2x in slow motion doubles the length: the 4 s video should come out about 8 s, within
        // 0.3 s; fast motion's default halves it to about 2 s.
        assertEquals(2 * Fixtures.duration(video), Fixtures.duration(Fixtures.output("Slow_")), 0.3);
        convert(Fixtures.openTool(3), 0);
        assertEquals(0.5 * Fixtures.duration(video), Fixtures.duration(Fixtures.output("Fast_")), 0.3);
        assertIndexed(Fixtures.output("Fast_"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingAToolStopsItsPlayerUpdates() throws Exception {
        for (int position = 0; position < 12; position++) {
            ActivityController<Activity> tool = Fixtures.startTool(position);
            String name = tool.get().getClass().getSimpleName();
            TextView duration = tool.get().findViewById(R.id.txtDuration);
            tool.get().findViewById(R.id.btnvideoPlay).performClick();
            // Clearing the text shows whether the updater writes again: while playing, two seconds
            // of idling bring back "00:00", because the shadow player's position stays at 0.
            duration.setText("");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(name, "00:00", duration.getText().toString());
            // After pause, stop and destroy the text must stay empty, so each tool's updater must
            // stop when the screen goes away.
            tool.pause().stop().destroy();
            duration.setText("");
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(name, "", duration.getText().toString());
        }
    }

    @Test
    public void gifMuteAndAudioOutputs() throws Exception {
        convert(Fixtures.openTool(4), 0);
        byte[] gif = java.nio.file.Files.readAllBytes(Fixtures.output("Gif").toPath());
        // "GIF8" is the start of both GIF header forms, GIF87a and GIF89a.
        assertEquals("GIF8", new String(gif, 0, 4));

        convert(Fixtures.openTool(5), 0);
        File muted = Fixtures.output("Mute_");
        // Fixtures.probe gives the stream kinds joined by commas, so "video" alone means the sound
        // track was removed while the length stays the same.
        assertEquals("video", Fixtures.probe(muted).get("streams"));
        assertEquals(Fixtures.duration(video), Fixtures.duration(muted), 0.2);
        assertIndexed(muted);

        TOTAL_VideoToAudioConvertActivity audioTool = Fixtures.openTool(7);
        audioTool.findViewById(R.id.btnExtractAudio).performClick();
        Fixtures.awaitTask();
        File audio = Fixtures.output("Audio_");
        assertTrue(audio.getName().endsWith(".aac"));
        assertEquals("audio", Fixtures.probe(audio).get("streams"));
        assertEquals(Fixtures.duration(video), Fixtures.duration(audio), 0.2);
    }

    @Test
    public void audioMixNeedsAPickedAudioAndCarriesIt() throws Exception {
        // The tone is placed under external storage so the media store query finds it; it is 3 s
        // long at 22050 Hz.
        File tone = new File(Environment.getExternalStorageDirectory(), "Music/tone.aac");
        tone.getParentFile().mkdirs();
        Fixtures.run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=1000:sample_rate=22050",
                "-t", "3", "-c:a", "aac", tone.getPath());
        TOTAL_AudioPlusVideoActivity tool = Fixtures.openTool(8);
        tool.findViewById(R.id.btnMute).performClick();
        assertEquals("Select Audio First", ShadowToast.getTextOfLatestToast());
        // Without a picked audio the tool only shows a toast and writes nothing into the app
        // folder.
        assertEquals(0, Fixtures.appFolder().list().length);

        tool.findViewById(R.id.btnAddAudio).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(tool).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Installed after the pick is started and before its result arrives, so the tool's lookup
        // goes through the cursor-keeping provider; id 1 is the first audio file by path, which is
        // the tone, the only audio file on storage.
        Robolectric.setupContentProvider(CursorKeepingMediaStore.class, "media");
        shadowOf(tool).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)));
        // The picked id is resolved to the tone's file path through the media store's data column.
        assertEquals(tone.getPath(), tool.audioPath);
        assertFalse(CursorKeepingMediaStore.cursors.isEmpty());
        for (Cursor cursor : CursorKeepingMediaStore.cursors) {
            assertTrue("cursor closed", cursor.isClosed());
        }

        convert(tool, 0);
        File mixed = Fixtures.output("Mix_");
        assertEquals("video,audio", Fixtures.probe(mixed).get("streams"));
        // The mix keeps the picked audio's 22050 Hz sample rate, which shows the tone's sound
        // reached the output.
        assertEquals("22050", Fixtures.run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=sample_rate", "-of", "default=nw=1:nk=1", mixed.getPath()).trim());
    }

    @Test
    public void imageSeriesNeedsSecondsThenWritesOneImagePerStep() throws Exception {
        TOTAL_VideoToImageSeriesActivity tool = Fixtures.openTool(10);
        tool.findViewById(R.id.btnMute).performClick();
        // With the seconds field empty the tool only warns, and no image is written.
        assertEquals("Enter second..", ShadowToast.getTextOfLatestToast());
        assertEquals(0, images().length);

        ((EditText) tool.findViewById(R.id.edtSecond)).setText("2");
        convert(tool, 0);
        // A 4 s video at a 2 s step gives 2 images.
        assertEquals(2, images().length);
        for (File image : images()) {
            // The frames keep the source's 320-pixel width.
            assertEquals(320, BitmapFactory.decodeFile(image.getPath()).getWidth());
        }
    }

    @Test
    public void snapshotSavesTheFrameAtThePlayersPosition() throws Exception {
        // red for two seconds, then blue
        Fixtures.run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i", "color=red:s=320x240:d=2",
                "-f", "lavfi", "-i", "color=blue:s=320x240:d=2", "-filter_complex", "concat=n=2:v=1",
                "-pix_fmt", "yuv420p", video.getPath());
        // The video is rewritten before the tool opens, so the tool plays red for 0 to 2 s and
        // blue for 2 to 4 s.
        TOTAL_VideoToImgConvertActivity tool = Fixtures.openTool(9);
        ((VideoView) tool.findViewById(R.id.vvVideoView)).seekTo(3000);
        // A file where the Image folder should be: the frame can't be written.
        File blocker = new File(Fixtures.appFolder(), "Image");
        // A plain file named Image blocks the folder the snapshot is saved into, so the first
        // attempt must fail.
        assertTrue(blocker.createNewFile());
        tool.findViewById(R.id.btnMute).performClick();
        // The snapshot is taken on the main thread, so one idle is enough before checking the
        // toast; the failed attempt must leave nothing in the scanner's index.
        shadowOf(getMainLooper()).idle();
        assertEquals("Something may be Wrong...", ShadowToast.getTextOfLatestToast());
        assertTrue(MediaScannerShadow.indexed.isEmpty());
        assertTrue(blocker.delete());

        tool.findViewById(R.id.btnMute).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Captured Snapshot", ShadowToast.getTextOfLatestToast());
        File[] saved = images();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap frame = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(320, frame.getWidth());
        int pixel = frame.getPixel(160, 120);
        // The player sits at 3000 ms, inside the blue part, so the centre pixel of the saved
        // frame, at (160, 120), must be strongly blue and weakly red.
        assertTrue(Color.blue(pixel) > 200);
        assertFalse(Color.red(pixel) > 100);
    }
}
