package honey.comb.totalvideoconverter;

import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.File;

import unnamed.FileUtils;

/**
 * Handles the "Yes" button of the row delete dialog. It deletes the file and its list entry,
 * requests a media rescan, then refreshes the list.
 */
public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;

    public ConfirmDeleteListener(DeleteClickListener deleteClickListener) {
        deleteListener = deleteClickListener;
    }

    public void onClick(DialogInterface dialog, int which) {

        String audioPath = deleteListener.adapter.files.get(deleteListener.position);
        File audioFile = new File(audioPath);
        if (!audioFile.exists() || audioFile.delete()) {
            // The entry is removed from the adapter's list only once the file is gone from disk.
            // This keeps the shown rows matched to what is on disk.
            deleteListener.adapter.files.remove(audioPath);

        }

        // The path is rescanned even after deletion, so the media store can update its record for
        // it.
        MediaScannerConnection.scanFile(deleteListener.adapter.context, new String[]{audioFile.toString()}, null, new ScanCompletedListener(this));


        deleteListener.adapter.notifyDataSetChanged();
        // Emptiness is judged from a fresh folder listing, not from the adapter's list.
        if (FileUtils.listFiles(deleteListener.adapter.outer.getResources()
                .getString(R.string.app_name)).size() == 0) {
            Toast.makeText(deleteListener.adapter.context, "No Video Found..", Toast.LENGTH_LONG).show();

        }

    }
}
