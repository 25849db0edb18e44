package honey.comb.totalvideoconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoMuttingActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_ToolsTest {
    File video;

    @Before
    public void setUp() throws Exception {
        Fixtures.startDevice();
        Fixtures.grantStorage();
        video = Fixtures.makeVideo();
    }

    @Test
    public void muteVideoLeavesNoAudioStream() throws Exception {
        TOTAL_VideoMuttingActivity tool = Fixtures.openTool(5);
        ((Button) tool.findViewById(R.id.btnMute)).performClick();
        Fixtures.awaitTask();
        File out = Fixtures.output("Mute_");
        assertEquals("video", Fixtures.probe(out).get("streams"));
        assertEquals(Fixtures.duration(video), Fixtures.duration(out), 0.2);
    }
}
