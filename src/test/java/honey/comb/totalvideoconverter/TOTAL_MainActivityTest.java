package honey.comb.totalvideoconverter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TOTAL_MainActivityTest {

    @Before
    public void setUp() {
        Fixtures.startDevice();
    }

    @Test
    public void startShowsTilesAndUnpacksFfmpeg() {
        TOTAL_MainActivity home = Fixtures.home();
        for (int id : new int[]{R.id.btnOpenGallery, R.id.btnOpenVideo1, R.id.btnAudio, R.id.btnOpenGIF, R.id.btnImages}) {
            assertTrue(home.findViewById(id).isShown());
        }
        assertTrue(new File("/data/data/honey.comb.totalvideoconverter/ffmpeg").canExecute());
    }
}
