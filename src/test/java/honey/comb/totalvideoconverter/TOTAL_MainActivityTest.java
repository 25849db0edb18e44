/*
 * Robolectric tests of the home screen and the route from it to every tool: the home tiles, the
 * storage prompt and its answers, back-to-exit, the tool grid, the video list's storage request
 * and the tool screens' player and menu. Control runs home, then category grid, then video list,
 * then tool, and each tool gets the chosen video's path in the intent extra "key".
 * Fixtures.startDevice runs before every test; tests that need storage call Fixtures.grantStorage
 * themselves, and the first test's prompt only appears because that grant has not happened yet.
 */
package honey.comb.totalvideoconverter;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import honey.comb.totalvideoconverter.TOTAL_ui.*;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.startDevice();
    }

    @Test
    public void startShowsTilesUnpacksFfmpegAndAsksForStorage() {
        TOTAL_MainActivity home = Fixtures.home();
        // The five tiles of the home screen; isShown is true only if the view and every ancestor
        // are visible, so a hidden parent layout would fail here too.
        for (int id : new int[]{R.id.btnOpenGallery, R.id.btnOpenVideo1, R.id.btnAudio, R.id.btnOpenGIF, R.id.btnImages}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(home.findViewById(R.id.baannnerbottom).isShown());
        // Starting the home screen must leave the bundled ffmpeg executable in the app's private
        // data folder, because the tool tests run it for every conversion.
        assertTrue(new File("/data/data/honey.comb.totalvideoconverter/ffmpeg").canExecute());

        // Robolectric only records the request and answers nothing, so the test feeds the results
        // back by hand with the recorded request code; write comes before read in the expected
        // array.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("Permission Granted.", ShadowToast.getTextOfLatestToast());
        // One denied entry out of two is enough for the denial toast, so the activity treats the
        // request as granted only when every result is granted.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Permission Denied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterStartWithoutNetworkHidesBannerAndAsksNothing() {
        // Storage is granted before start, so the assertion below that nothing is requested shows
        // the home screen asks only while the permission is missing.
        Fixtures.grantStorage();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TOTAL_MainActivity home = Fixtures.home();
        // With no active network the banner goes GONE, so it takes no space, while the first test,
        // on the default network, sees it shown.
        assertEquals(View.GONE, home.findViewById(R.id.baannnerbottom).getVisibility());
        assertNull(shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void backTwiceCloses() {
        TOTAL_MainActivity home = Fixtures.home();
        // The first press only warns and keeps the activity; the second, with no clock advance
        // between them, finishes it.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void toolGridOpensVideoListThenTheToolAtThatPosition() throws Exception {
        TOTAL_MainActivity home = Fixtures.home();
        home.findViewById(R.id.btnOpenGallery).performClick();
        TOTAL_CategoryActivity category = Fixtures.next(home);
        GridView grid = category.findViewById(R.id.gridEditItem);
        // Twelve grid items, one for each tool class listed below.
        assertEquals(12, grid.getAdapter().getCount());
        // A null view is enough: the grid's click handling uses only the position, and position 0
        // leads to the video list.
        grid.performItemClick(null, 0, 0);
        TOTAL_AllVideoActivity list = Fixtures.next(category);
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        // The video list asks only for read access, unlike the home screen, which asks for write
        // and read.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The grant must be in place before the result arrives so the list can read storage; no
        // video exists yet, so the empty-list panel shows.
        Fixtures.grantStorage();
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, list.findViewById(R.id.linNoVideo).getVisibility());

        // The video is made after the list is shown, so each Fixtures.openTool call below sees it.
        File video = Fixtures.makeVideo();
        Class<?>[] tools = {TOTAL_VideoCroppingActivity.class, TOTAL_VideoTrimmingActivity.class,
                TOTAL_VideoSlowMotionActivity.class, TOTAL_VideoFastMotionActivity.class, TOTAL_VideoToGifConvertActivity.class,
                TOTAL_VideoMuttingActivity.class, TOTAL_VideoResizeActivity.class, TOTAL_VideoToAudioConvertActivity.class,
                TOTAL_AudioPlusVideoActivity.class, TOTAL_VideoToImgConvertActivity.class,
                TOTAL_VideoToImageSeriesActivity.class, TOTAL_VideoRotationActivity.class};
        // Grid positions map to tools in this array's order, for example position 2 opens the
        // slow-motion tool that toolPlayButtonSeekBarAndHomeMenu opens with openTool(2).
        for (int position = 0; position < tools.length; position++) {
            android.app.Activity tool = Fixtures.openTool(position);
            assertEquals(tools[position], tool.getClass());
            assertEquals(video.getPath(), tool.getIntent().getStringExtra("key"));
        }
    }

    /** The system's denial: it ends the pending request, then calls back. */
    static void deny(TOTAL_AllVideoActivity list, ShadowActivity.PermissionsRequest request) {
        // Activity keeps this flag set while a request is pending; clearing it before the callback
        // lets a request made inside the callback count as a new one rather than overlapping the
        // first.
        ReflectionHelpers.setField(list, "mHasCurrentPermissionsRequest", false);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_DENIED});
    }

    @Test
    public void deniedVideoListAsksAgainOnlyWhileTheSystemMayAsk() throws Exception {
        TOTAL_AllVideoActivity list = Fixtures.videoList(0);
        ShadowActivity.PermissionsRequest first = shadowOf(list).getLastRequestedPermission();
        // A true rationale means the system could still show its dialog, so after this denial the
        // list must request again and a new request object appears.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        deny(list, first);
        ShadowActivity.PermissionsRequest second = shadowOf(list).getLastRequestedPermission();
        assertNotSame(first, second);
        // "Don't ask again": the system denies at once, and the list stops asking.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        deny(list, second);
        // The same request object means no new request was made after the final denial.
        assertSame(second, shadowOf(list).getLastRequestedPermission());
    }

    @Test
    public void toolPlayButtonSeekBarAndHomeMenu() throws Exception {
        Fixtures.grantStorage();
        Fixtures.makeVideo();
        TOTAL_VideoSlowMotionActivity tool = Fixtures.openTool(2);
        VideoView video = tool.findViewById(R.id.vvVideoView);
        ImageView play = tool.findViewById(R.id.btnvideoPlay);
        SeekBar seekBar = tool.findViewById(R.id.seekVideo);
        // The shadow player reports a 4000 ms length, which the tool copies into the seek bar's
        // maximum.
        shadowOf(video).setDuration(4000);
        play.performClick();
        assertTrue(video.isPlaying());
        video.seekTo(2500);
        // Idling 250 ms lets the tool's periodic updater run at least once and read the player's
        // position.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(4000, seekBar.getMax());
        assertEquals(2500, seekBar.getProgress());
        // 2500 ms shows as "00:02", so whole seconds are cut off rather than rounded; rounding 2.5
        // s would give 00:03.
        assertEquals("00:02", ((TextView) tool.findViewById(R.id.txtDuration)).getText().toString());
        // The same button toggles: a second click pauses.
        play.performClick();
        assertFalse(video.isPlaying());

        // The home menu item starts the home screen with FLAG_ACTIVITY_CLEAR_TOP and finishes the
        // tool, so the back stack returns to the existing home screen.
        assertTrue(shadowOf(tool).clickMenuItem(R.id.action_home));
        Intent intent = shadowOf(tool).getNextStartedActivity();
        assertEquals(TOTAL_MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(tool.isFinishing());
    }
}
