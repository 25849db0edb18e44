/*
 * Opens a Yes/No confirmation dialog when a row's delete button is tapped. Yes passes this
 * listener, with its adapter and row position, to ConfirmDeleteListener, which does the deleting.
 * No only cancels the dialog.
 */
package honey.comb.totalvideoconverter;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class DeleteClickListener implements View.OnClickListener {

    public final TOTAL_MyAudioCreationActivity.AudioListAdapter adapter;
    /**
     * Index in adapter.files of the row that the confirmation will delete.
     */
    public final int position;

    public DeleteClickListener(TOTAL_MyAudioCreationActivity.AudioListAdapter audioListAdapter, int position) {
        adapter = audioListAdapter;
        this.position = position;
    }

    public void onClick(View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setMessage("Are you sure to delete ?.");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", new ConfirmDeleteListener(this));
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }
}
