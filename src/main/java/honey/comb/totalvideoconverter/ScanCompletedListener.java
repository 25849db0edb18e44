/*
 * Handles the media scanner's completion callback after a delete; it ignores its constructor
 * argument and the callback does nothing.
 */
package honey.comb.totalvideoconverter;

import android.media.MediaScannerConnection;
import android.net.Uri;

public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public ScanCompletedListener(ConfirmDeleteListener confirmDeleteListener) {

    }

    @Override
    public void onScanCompleted(String s, Uri uri) {


    }
}
