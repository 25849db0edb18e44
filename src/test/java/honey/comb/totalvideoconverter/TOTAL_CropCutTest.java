/*
 * Robolectric tests for the crop and cut tools, reached the way a user reaches them: grid position
 * 0 for crop and 1 for cut, each opened on a video made with ffmpeg. Touches are synthesized in
 * view pixels computed from where the frame is drawn or from the seek bar's width. Clicking
 * btnMute starts the tool's task, awaitTask waits for its progress dialog, and the result is
 * checked with ffprobe through Fixtures.probe. The crop test checks the MediaUtils fractions and
 * the output size; the cut test checks the thumb labels and the output duration.
 */
package honey.comb.totalvideoconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import honey.comb.totalvideoconverter.TOTAL_img_cropper.TOTAL_CropImgView;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoCroppingActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoTrimmingActivity;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.MediaUtils;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_CropCutTest {
    /**
     * A single down time is shared by every event, so all the events of a drag belong to one
     * gesture.
     */
    final long start = SystemClock.uptimeMillis();

    @Before
    public void setUp() throws Exception {
        Fixtures.startDevice();
        Fixtures.grantStorage();
    }

    /** One touch event at view-local (x, y); returns whether the view took it. */
    boolean touch(View view, int action, float x, float y) {
        // Events come from MotionEvent's pool with no meta keys pressed and are returned to the
        // pool after dispatch.
        MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    void drag(View view, float x0, float y0, float x1, float y1) {
        // Only the DOWN result is asserted, because the view must claim the gesture for the moves
        // to reach it.
        assertTrue("grabbed", touch(view, MotionEvent.ACTION_DOWN, x0, y0));
        // Eight equal steps; for x0 = 0 and x1 = 80 the moves land at 10, 20, ... 80.
        for (int i = 1; i <= 8; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        }
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    @Test
    public void cropWritesTheBoxResizedByItsCornerAndKeptInsideTheFrame() throws Exception {
        File video = Fixtures.makeVideo();
        TOTAL_VideoCroppingActivity tool = Fixtures.openTool(0);
        assertEquals(video.getPath(), shadowOf((VideoView) tool.findViewById(R.id.vvVideoView)).getVideoURIString());
        TOTAL_CropImgView crop = tool.findViewById(R.id.ivSet);
        Bitmap frame = ((BitmapDrawable) crop.getDrawable()).getBitmap();
        // The frame shown for cropping has the video's full 320x240 size.
        assertEquals("320x240", frame.getWidth() + "x" + frame.getHeight());

        // Where the bitmap is drawn in the view (FIT_CENTER).
        RectF shown = new RectF(0, 0, crop.getDrawable().getIntrinsicWidth(), crop.getDrawable().getIntrinsicHeight());
        // The image matrix maps bitmap pixels into the view's content area, and the padding offset
        // then gives the view coordinates where touches land.
        crop.getImageMatrix().mapRect(shown);
        shown.offset(crop.getPaddingLeft(), crop.getPaddingTop());
        assertTrue("laid out", shown.width() > 0);
        // View pixels per video pixel, used to turn frame positions into touch positions.
        float sx = shown.width() / 320, sy = shown.height() / 240;

        // Bottom-right corner from (288,216) to (200,150): the box becomes 168x126.
        drag(crop, shown.left + 288 * sx, shown.top + 216 * sy, shown.left + 200 * sx, shown.top + 150 * sy);
        // Moved far past the bottom-right edge, the box stops at the frame's edge.
        float cx = shown.left + 116 * sx, cy = shown.top + 87 * sy;
        drag(crop, cx, cy, cx + 1000, cy + 1000);

        ((TextView) tool.findViewById(R.id.btnMute)).performClick();
        Fixtures.awaitTask();
        // The fractions times the frame size give the box's size in pixels, within 1 px.
        assertEquals(168, MediaUtils.ratioX * 320, 1);
        assertEquals(126, MediaUtils.ratioY * 240, 1);
        // Offset plus size reaching 1 means that the box ends at the right and bottom edges.
        assertEquals(1, MediaUtils.offsetX + MediaUtils.ratioX, 0.01);
        assertEquals(1, MediaUtils.offsetY + MediaUtils.ratioY, 0.01);

        Map<String, String> out = Fixtures.probe(Fixtures.output("Crop_"));
        // A 2 px tolerance, because cropVideo rounds each side down to an even number.
        assertEquals(MediaUtils.ratioX * 320, Integer.parseInt(out.get("width")), 2);
        assertEquals(MediaUtils.ratioY * 240, Integer.parseInt(out.get("height")), 2);
    }

    @Test
    public void cutWritesTheRangeBetweenTheThumbs() throws Exception {
        File video = Fixtures.makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"), 10, 320, 240, true);
        TOTAL_VideoTrimmingActivity tool = Fixtures.openTool(1);
        TextView min = tool.findViewById(R.id.tvminduration), max = tool.findViewById(R.id.tvmaxduration);

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(video.getPath());
        // The file's duration in milliseconds is registered with ShadowMediaPlayer, so the player
        // prepared below reports it, with no preparation delay.
        int length = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(length, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        VideoView videoView = tool.findViewById(R.id.vvVideoView);
        // The tool's prepared listener is invoked by hand with that player, which sets the labels
        // to the full 0 to 10 s range.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        shadowOf(getMainLooper()).idle();
        assertEquals("00:00", min.getText().toString());
        assertEquals("00:10", max.getText().toString());

        View bar = tool.findViewById(R.id.seek_bar);
        // The test takes the track to run 12 dp in from each side, so a time of t ms sits at pad +
        // t * perMs.
        float pad = 12 * bar.getResources().getDisplayMetrics().density;
        assertTrue("laid out", bar.getWidth() > 2 * pad);
        // For example, a width of 1000 px at density 1 gives pad 12 and perMs = 976 / 10000, about
        // 0.098.
        float perMs = (bar.getWidth() - 2 * pad) / length;
        // Dragging the left thumb to 2.5 s shows 00:02, because seconds are truncated.
        drag(bar, pad, bar.getHeight() / 2f, pad + 2500 * perMs, bar.getHeight() / 2f);
        assertEquals("00:02", min.getText().toString());
        // The player's updates leave the chosen start alone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", min.getText().toString());

        // The right thumb pulled past the left one stops a tenth of the length after it ...
        assertTrue("grabbed", touch(bar, MotionEvent.ACTION_DOWN, pad + length * perMs, 1));
        // Pulled to x = 0, past the left thumb at 2.5 s, it stops a tenth of 10 s later, at 3.5 s,
        // which shows as 00:03.
        touch(bar, MotionEvent.ACTION_MOVE, 0, 1);
        assertEquals("00:03", max.getText().toString());
        // ... and then goes on to 7.5 s.
        touch(bar, MotionEvent.ACTION_MOVE, pad + 7500 * perMs, 1);
        touch(bar, MotionEvent.ACTION_UP, pad + 7500 * perMs, 1);
        assertEquals("00:02", min.getText().toString());
        assertEquals("00:07", max.getText().toString());

        ((TextView) tool.findViewById(R.id.btnMute)).performClick();
        Fixtures.awaitTask();
        // The kept range runs from 2.5 s to 7.5 s, so the output should last about 5 s, within
        // half a second.
        assertEquals(5, Fixtures.duration(Fixtures.output("Trim_")), 0.5);
    }
}
