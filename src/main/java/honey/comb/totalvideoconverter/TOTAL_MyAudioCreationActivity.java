package honey.comb.totalvideoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import unnamed.FileUtils;
import unnamed.MediaUtils;

public class TOTAL_MyAudioCreationActivity extends AppCompatActivity {

    public ListView listView;
    /**
     * Static, so every instance of this activity shares it; it is set true on each row tap and is
     * not read in this class.
     */
    public static boolean fromItemClick = false;
    public AudioListAdapter adapter;
    public LinearLayout bannerLayout;
    public StartAppAd startAppAd = new StartAppAd(this);

    @Override
    public void onBackPressed() {
        // The ad object sees the back press before super finishes the activity.
        startAppAd.onBackPressed();

        super.onBackPressed();


    }

    public LinearLayout noVideoLayout;

    /**
     * Sets up the list of saved audio files and its click handlers.
     */
    public void initViews() {

        listView = findViewById(R.id.lstfavouriteVideo);

        noVideoLayout = findViewById(R.id.linNoVideo);
        // With an empty listing the adapter stays null and the list is hidden; the listeners below
        // are still attached to the hidden list.
        if (FileUtils.listFiles(getResources()
                .getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new AudioListAdapter(TOTAL_MyAudioCreationActivity.this, FileUtils.listFiles(getResources()
                    .getString(R.string.app_name)));
            listView.setAdapter(adapter);

        }


        // Debug output of the listing and its size; each call lists the files again.
        System.out.println("DD--" + FileUtils.listFiles(getResources()
                .getString(R.string.app_name)));
        System.out.println("DD--" + FileUtils.listFiles(getResources()
                .getString(R.string.app_name)).size());


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                fromItemClick = true;


                // Re-lists the files instead of reading the adapter, so a tap on row 2 opens the
                // third entry of the new listing.
                String audioPath = FileUtils.listFiles(getResources().getString(R.string.app_name)).get(position);
                File audioFile = new File(audioPath);


                // The authority, package name plus ".provider", must match a provider declared for
                // this app; getUriForFile throws IllegalArgumentException for a file outside that
                // provider's configured paths.
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", audioFile);

                Intent intent11 = new Intent();

                intent11.setAction(Intent.ACTION_VIEW);

                intent11.setDataAndType(contentUri, "audio/*");
                // Without this read grant, the receiving app could not open the content URI.
                intent11.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent11);


            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long id) {
                System.out.println("DDD-");

                AlertDialog.Builder builder = new AlertDialog.Builder(TOTAL_MyAudioCreationActivity.this);
                builder.setMessage("Are you sure to delete ?.");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // The path is looked up in a new listing when Yes is tapped, using
                                // the position fixed when the dialog opened.
                                String audioPath = FileUtils.listFiles(getResources()
                                        .getString(R.string.app_name)).get(position);
                                File audioFile = new File(audioPath);
                                // A missing file is skipped. The rebuilt list reflects what is on
                                // disk afterwards, so a file that was not removed is still shown.
                                if (audioFile.exists()) {
                                    audioFile.delete();
                                }

                                listView = findViewById(R.id.lstfavouriteVideo);
                                // A new adapter built from the current listing replaces the old
                                // one, so the row disappears without editing the old files list.
                                adapter = new AudioListAdapter(
                                        TOTAL_MyAudioCreationActivity.this, FileUtils.listFiles(getResources()
                                        .getString(R.string.app_name)));
                                listView.setAdapter(adapter);



                            }
                        });

                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                builder.create().show();


                // Returning true consumes the long press, so the tap handler does not also open
                // the file.
                return true;
            }
        });


    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_my_audio_list);
        // initViews needs the layout set first; the banner check runs after it, and only once.
        initViews();
        bannerLayout = findViewById(R.id.baannnerbottom);
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);

        }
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


    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }


    public class AudioListAdapter extends BaseAdapter {

        /**
         * Shared with ConfirmDeleteListener, which removes deleted paths from this list before
         * calling notifyDataSetChanged; getCount reads its size live.
         */
        public ArrayList<String> files;
        public Context context;
        public LayoutInflater inflater = null;
        // Enclosing activity, reachable from the top-level delete listeners
        final TOTAL_MyAudioCreationActivity outer = TOTAL_MyAudioCreationActivity.this;

        public AudioListAdapter(Activity appActivity, ArrayList<String> list) {
            files = list;
            context = appActivity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are identified by index; callers read paths from files themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
           * (non-Javadoc)
           *
           * @see android.widget.ListAdapter#getView(int, android.view.View,
           * android.view.ViewGroup)
           */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();
            // Each call inflates a new row from the layout and fills it in below.
            View vi = inflater.inflate(R.layout.total_list_favouritevideo, null);
            holder.title = vi.findViewById(R.id.textView1);
            holder.duration = vi.findViewById(R.id.txtTime);
            holder.size = vi.findViewById(R.id.txtSize);
            holder.thumbnail = vi.findViewById(R.id.imageView1);
            holder.shareButton = vi.findViewById(R.id.btnShare);
            holder.deleteButton = vi.findViewById(R.id.btnDelete);

            final String path = files.get(position);
            Log.e("Log Adapter Video:- ", path);
            String name = FileUtils.getDisplayName(path,
                    getResources()
                            .getString(R.string.app_name) + "/", ".aac");

            // Size is shown in whole units by integer division: 3,500,000 bytes gives 3417 KB,
            // which is over 1024, so the row shows 3MB; exactly 1024 KB still shows as 1024KB.
            int file_size = (int) (new File(path).length() / 1024);
            if (file_size > 1024) {

                holder.size.setText(file_size / 1024 + "MB");
            } else {
                holder.size.setText(file_size + "KB");
            }

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    shareAudio("Converted Video", path);

                }
            });

            // The listener keeps this adapter and the row's position, so the confirmation can
            // remove files.get(position).
            holder.deleteButton.setOnClickListener(new DeleteClickListener(AudioListAdapter.this, position));

            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(context, Uri.parse(path));
                // The duration comes back as a string of milliseconds, or null when the metadata
                // has none.
                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriever.release();
                long timeInmillisec = Long.parseLong(time);
                holder.duration.setText(MediaUtils.formatDuration(timeInmillisec));
            } catch (Exception e) {
                holder.duration.setText("00:00");
                e.printStackTrace();
            }
            holder.title.setText(name);


            // Every row uses the same music icon; no per-file thumbnail is extracted.
            holder.thumbnail.setImageResource(R.drawable.total_music);

            return vi;
        }

        /**
         * Sends the file through an ACTION_SEND chooser, using the same FileProvider authority as
         * the tap handler.
         */
        public void shareAudio(String shareTitle, String filePath) {

            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(filePath));


            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            shareIntent.setType("audio/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
        }


        /**
         * Holds one row's views; each getView call builds a new holder.
         */
        public class ViewHolder {
            public TextView title, duration, size;
            public ImageView thumbnail;
            public LinearLayout shareButton, deleteButton;
        }

    }

}
