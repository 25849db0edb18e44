/*
 * Shows a list of the .mp4 paths that FileUtils.listFiles returns for the app-name folder, with
 * one VideoListAdapter row per path. loadVideos is the only place that reads the folder. It sets
 * the visibility of the empty panel and the list, then installs a fresh adapter; onCreate calls it
 * first, and the delete dialog calls it again after removing a file. Row taps and share buttons
 * both turn a path into a content Uri through getContentUri and grant read permission to the
 * receiving app. The ad object gets the back, pause and resume events, and the bottom banner shows
 * only when a network is connected or connecting.
 */
package honey.comb.totalvideoconverter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.MediaUtils;

/**
 * Lists the videos (.mp4) the tools saved in the app-name folder. A tap plays a video, and the
 * share and delete controls act on single rows.
 */
public class TOTAL_MyVideoCreationActivity extends AppCompatActivity {

    public ListView listView;
    public LinearLayout noVideoLayout;
    public LinearLayout bannerLayout;
    /**
     * Built with the activity as its context when the field is initialised; its lifecycle hooks
     * are called from onBackPressed, onPause and onResume below.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_my_audio_list);
        listView = findViewById(R.id.lstfavouriteVideo);
        noVideoLayout = findViewById(R.id.linNoVideo);
        // Must run after both views are found, because loadVideos sets their visibility.
        loadVideos();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The adapter is read back from the list instead of being kept in a field, so
                // after loadVideos replaces it, the position indexes the current files list.
                intent.setDataAndType(getContentUri(((VideoListAdapter) listView.getAdapter()).files.get(position)), "video/*");
                // A FileProvider Uri is readable by the viewer app only when the intent grants it
                // with this flag.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Checked once at creation; the banner does not follow later network changes.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the folder again and shows either the rows or, when there are none, the empty panel.
     */
    public void loadVideos() {
        // A new list on each call; the same list decides the empty state and backs the adapter, so
        // the two always agree.
        ArrayList<String> files = FileUtils.listFiles(getResources().getString(R.string.app_name), ".mp4");
        noVideoLayout.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
        // Replacing the adapter is how a deleted file drops out of the list.
        listView.setAdapter(new VideoListAdapter(files));
    }

    /**
     * The authority is the package name plus ".provider", as the provider is declared.
     */
    public Uri getContentUri(String path) {
        // FileProvider throws IllegalArgumentException when the file lies outside the roots
        // configured for this authority.
        return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(path));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        // The ad hook runs first, then the normal back handling closes the screen.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    /**
     * One row per video path: its name, length and size, with share and delete controls.
     */
    public class VideoListAdapter extends BaseAdapter {
        /**
         * The exact list that loadVideos built; onItemClick reads paths from it by position.
         */
        public final ArrayList<String> files;

        public VideoListAdapter(ArrayList<String> files) {
            this.files = files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call and convertView is not reused, so each row's
            // listeners capture only that row's path.
            View row = getLayoutInflater().inflate(R.layout.total_list_favouritevideo, parent, false);
            // Final so the share and delete listeners below can capture it.
            final String path = files.get(position);
            ((TextView) row.findViewById(R.id.textView1)).setText(FileUtils.getDisplayName(path,
                    getResources().getString(R.string.app_name) + "/", ".mp4"));
            // Size in whole KB, switched to whole MB above 1024 KB, as in the other lists.
            int size = (int) (new File(path).length() / 1024);
            ((TextView) row.findViewById(R.id.txtSize)).setText(size > 1024 ? size / 1024 + "MB" : size + "KB");
            // The duration comes from the file's metadata in milliseconds and is formatted by
            // MediaUtils.formatDuration.
            TextView duration = row.findViewById(R.id.txtTime);
            // Any failure, such as an unreadable file or a missing duration (null makes parseLong
            // throw), shows "00:00" and still builds the row.
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                duration.setText(MediaUtils.formatDuration(Long.parseLong(time)));
            } catch (Exception e) {
                duration.setText("00:00");
            }
            // Glide loads a frame of the video into the thumbnail asynchronously, tied to this
            // activity's lifecycle.
            Glide.with(TOTAL_MyVideoCreationActivity.this).load(path).into((ImageView) row.findViewById(R.id.imageView1));
            row.findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    // The same content Uri that a tap uses; the chooser lets the user pick the
                    // target app.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, getContentUri(path));
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                }
            });
            row.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only "Yes" deletes; the list is then read again from the folder.
                    new AlertDialog.Builder(TOTAL_MyVideoCreationActivity.this)
                            .setMessage("Are you sure to delete ?.")
                            .setCancelable(true)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // loadVideos then lists the folder as it is now, so the row
                                    // goes away only if the file is actually gone.
                                    new File(path).delete();
                                    loadVideos();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the dialog without touching the file.
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            });
            return row;
        }
    }
}
