/*
 * Plays a chosen video with a play/pause button and a seek bar, and writes a copy of it with the
 * audio removed through FFmpeg. The source path comes from the launching intent. The mute button
 * starts a background task that builds a time-stamped MP4 path in the app's folder under storage
 * root, calls removeAudio, and registers the result with the media scanner, while a non-cancelable
 * dialog is shown. A handler reposts a runnable every 100 ms to sync the seek bar and time label
 * with playback, and drag gestures halt that loop and seek. The banner appears only if a network
 * was active at creation, and the ad helper receives pause, resume and back events.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;

import java.io.File;
import java.util.Date;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ButtonEffect;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

public class TOTAL_VideoMuttingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    public LinearLayout bannerLayout;
    public VideoView videoView;
    public SeekBar seekBar;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run where
     * view updates are allowed.
     */
    public final Handler handler = new Handler();
    public TextView durationText;
    public String videoPath;
    public ImageView playButton;
    public Button muteButton;
    public StartAppAd adHelper = new StartAppAd(this);

    /**
     * Yields false both when no network is active, which gives a null info object, and when the
     * active one is neither connected nor connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void loadVideoPath(){
        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply extras holding the path under "key"; getExtras returns
        // null when none were added.
        videoPath = bundle.getString("key");
    }

    public void initViews(){
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        muteButton = findViewById(R.id.btnMute);
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // Must run before the URI is parsed, since videoPath is empty until this call fills it.
        loadVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        ButtonEffect buttonEffect = ButtonEffect.attachTo(muteButton);
        buttonEffect.setScale(0.89f);
        // A fresh task is created per click because an AsyncTask instance can be executed only
        // once.
        buttonEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MuteTask().execute();
            }
        });
    }

    public final void startPlayback(){
        videoView.start();
        // Begins the 100 ms refresh cycle together with playback.
        scheduleProgressUpdate();
    }

    public void togglePlayback(){
        // The icon is swapped to the action the next tap will perform.
        if(videoView.isPlaying()){
            videoView.pause();
            playButton.setImageResource(R.drawable.total_ic_play);
        }else{
            playButton.setImageResource(R.drawable.total_ic_pause);
            startPlayback();
        }
    }

    public final void scheduleProgressUpdate(){
        handler.postDelayed(progressRunnable, 100L);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updates during a drag so the thumb stays where the user holds it.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // The bar's units are milliseconds, matching seekTo; progress 12000 jumps to the 12 s
        // mark.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(videoView.getCurrentPosition());
            // Max is re-read on each tick because the duration becomes known only after the video
            // is prepared.
            seekBar.setMax(videoView.getDuration());
            // The runnable keeps rescheduling itself until removeCallbacks drops it.
            handler.postDelayed(this, 100L);
            durationText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_mute_video);
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Checked once at creation; the banner does not react to later network changes.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        initViews();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R .menu.total_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home :
                Intent main = new Intent(getApplicationContext(), TOTAL_MainActivity.class);
                // CLEAR_TOP reuses an existing main activity and closes everything above it;
                // finish then closes this screen too.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                finish();
                return true;
            default :
                return super .onOptionsItemSelected(item);
        }
    }

    public class MuteTask extends AsyncTask<Void, Integer, Void>{

        public ProgressDialog progressDialog;
        public String path;
        @Override
        public Void doInBackground(Void... voids) {
            // HH is the 24-hour hour, and names are unique only to the second.
            String currentDateTimeString = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();
            // Stored in a field so the scan call below gets the same file name.
            path = MediaUtils.storageRoot + getResources().getString(R.string.app_name)
                    + "/Mute_" + currentDateTimeString + ".mp4";
            File folder = new File(MediaUtils.storageRoot
                    + getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                // mkdir makes only the final folder, so storageRoot must already exist.
                folder.mkdir();
            }
            // Reads from videoPath and writes the muted copy to the path built above.
            FfmpegConverter.removeAudio(videoPath, path);
            // Registers the MP4 with the media store so it shows up in gallery apps; no completion
            // callback is passed.
            MediaScannerConnection.scanFile(TOTAL_VideoMuttingActivity.this,
                    new String[] { path }, new String[] { "video/mp4" }, null);
            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(TOTAL_VideoMuttingActivity.this);
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog while the task runs; onPostExecute is what closes
            // it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Only the dialog is closed here; no message follows once the copy is written.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
            case R.id.btnMute:
                // Starts the same task as the ButtonEffect handler if a click on btnMute reaches
                // this listener.
                new MuteTask().execute();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad helper is told about the pause after the framework has handled it.
        adHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adHelper.onResume();
    }

    @Override
    public void onDestroy() {
        // Ends the refresh loop so the runnable no longer touches views after destruction.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // Lets the ad helper handle the back press before the default back handling runs.
        adHelper.onBackPressed();
        super.onBackPressed();
    }
}
