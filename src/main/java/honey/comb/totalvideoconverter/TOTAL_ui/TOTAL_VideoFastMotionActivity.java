/*
 * Shows a chosen video with a play/pause button and a seek bar, and renders a sped-up copy of it
 * through FFmpeg. The source path comes from the launching intent. A radio group sets a speed step
 * from 1 to 5. The convert button starts a background task that turns the step into a setpts
 * filter, writes an MP4 named from the current time into the app's folder under storage root, and
 * registers the file with the media scanner. A handler reposts a runnable every 100 ms to keep the
 * seek bar and time label in step with playback, and dragging the bar halts that loop and seeks.
 * The bottom banner is shown only if a network was active at creation, and the ad helper is fed
 * pause, resume and back events.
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
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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

public class TOTAL_VideoFastMotionActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

    public LinearLayout bannerLayout;
    public VideoView videoView;
    public SeekBar seekBar;
    /**
     * Created while the activity is built on the main thread, so the runnable posted here runs on
     * the UI thread, where views may be touched.
     */
    public final Handler handler = new Handler();
    public TextView durationText;
    public String videoPath;
    public ImageView playButton;
    public Button convertButton;
    public RadioGroup radioGroup;
    /**
     * step holds the chosen speed, 1 to 5, and starts at 1 so a filter is picked even if no radio
     * button was tapped; it is set on the UI thread and read later on the task's worker thread.
     */
    public int step = 1, selectedRadioId;
    /**
     * Assigned by the background task from step just before the conversion call.
     */
    public String filter;
    public StartAppAd adHelper = new StartAppAd(this);

    /**
     * getActiveNetworkInfo returns null when no network is active, and the null check turns that
     * case into false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void loadVideoPath(){
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras holding the video path under "key",
        // because getExtras returns null when there are no extras at all.
        videoPath = bundle.getString("key");
    }

    public void initViews(){
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seekVideo);
        durationText = findViewById(R.id.txtDuration);
        convertButton = findViewById(R.id.btnMute);
        radioGroup = findViewById(R.id.myRadioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each known radio id sets its own step; an id not listed leaves step as it was.
                if(checkedId == R.id.rb1x)
                    step = 1;
                else if(checkedId == R.id.rb2x)
                    step = 2;
                else if(checkedId == R.id.rb3x)
                    step = 3;
                else if(checkedId == R.id.rb4x)
                    step = 4;
                else if(checkedId == R.id.rb5x)
                    step = 5;
            }
        });
        seekBar.setOnSeekBarChangeListener(this);
        playButton.setOnClickListener(this);
        // The path has to be loaded before Uri.parse below, so this call must stay ahead of it.
        loadVideoPath();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        ButtonEffect buttonEffect = ButtonEffect.attachTo(convertButton);
        buttonEffect.setScale(0.89f);
        // Each click reads the current selection and starts a new task, since one AsyncTask
        // instance can be executed only once.
        buttonEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedRadioId = radioGroup.getCheckedRadioButtonId();
                new FastMotionTask().execute();
            }
        });
    }

    public final void startPlayback(){
        videoView.start();
        // Playback and the 100 ms refresh loop start together.
        scheduleProgressUpdate();
    }

    public void togglePlayback(){
        // The icon shows what the next tap will do: a play icon while paused, a pause icon while
        // playing.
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
        // Halts the refresh loop during a drag so the runnable does not move the thumb under the
        // user's finger.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(progressRunnable);
        // Progress is in milliseconds because the runnable fills it from getCurrentPosition, so it
        // goes straight to seekTo; a thumb left at 4500 seeks to 4.5 s.
        videoView.seekTo(seekBar.getProgress());
        scheduleProgressUpdate();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Position and max are both in milliseconds, and max is refreshed on every tick
            // because the duration is known only once the video is prepared.
            seekBar.setProgress(videoView.getCurrentPosition());
            seekBar.setMax(videoView.getDuration());
            // Reposting itself keeps the loop alive until a removeCallbacks call drops it.
            handler.postDelayed(this, 100L);
            durationText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_fast_motion);
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Visibility is decided once, here; a later change in connectivity does not update the
        // banner.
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
                // CLEAR_TOP brings an existing main activity forward and closes the activities
                // above it, and finish also removes this screen.
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main);
                finish();
                return true;
            default :
                return super .onOptionsItemSelected(item);
        }
    }

    public class FastMotionTask extends AsyncTask<Void, Integer, Void>{

        public ProgressDialog progressDialog;
        public String path;
        @Override
        public Void doInBackground(Void... voids) {
            // HH is the 24-hour hour, so the name is unique to the second.
            String currentDateTimeString = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
                    new Date()).toString();
            // Kept in a field so the media scan below uses exactly the same file name.
            path = MediaUtils.storageRoot + getResources().getString(R.string.app_name)
                    + "/Fast_" + currentDateTimeString + ".mp4";
            File folder = new File(MediaUtils.storageRoot
                    + getResources().getString(R.string.app_name));
            if (!folder.exists()) {
                // mkdir creates only the last directory, so storageRoot itself must already exist.
                folder.mkdir();
            }
            // A smaller PTS factor makes the output play faster
            if(step == 1)
                filter = "setpts=0.50*PTS";
            else if(step == 2)
                filter = "setpts=0.33*PTS";
            else if(step == 3)
                filter = "setpts=0.25*PTS";
            else if(step == 4)
                filter = "setpts=0.20*PTS";
            else if(step == 5)
                filter = "setpts=0.16*PTS";

            // With step 1 the factor 0.50 halves every frame timestamp, so a 10 s clip plays in
            // about 5 s, while step 5 at 0.16 cuts it to about 1.6 s.
            FfmpegConverter.applyVideoFilter(videoPath, filter, path);
            // Scanning adds the new MP4 to the media store so gallery apps can list it; the null
            // callback means no completion is awaited.
            MediaScannerConnection.scanFile(TOTAL_VideoFastMotionActivity.this,
                    new String[] { path }, new String[] { "video/mp4" }, null);
            return null;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(TOTAL_VideoFastMotionActivity.this);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so the user cannot dismiss it while the conversion runs;
            // onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();

        }

        @Override
        public void onPostExecute(Void aVoid) {
            // Runs on the UI thread after applyVideoFilter has returned.
            progressDialog.dismiss();
            // The application context is used so the toast does not depend on this activity's
            // window.
            Toast.makeText(getApplicationContext(),"Done",Toast.LENGTH_LONG).show();

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnvideoPlay:
                togglePlayback();
                break;
            case R.id.btnMute:
                // Starts the same conversion as the ButtonEffect handler if a click on the convert
                // button reaches this listener.
                new FastMotionTask().execute();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad helper gets each lifecycle event after the framework call.
        adHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adHelper.onResume();
    }

    @Override
    public void onDestroy() {
        // Dropping the runnable ends the 100 ms loop so it stops touching views once the activity
        // is gone.
        handler.removeCallbacks(progressRunnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed(){
        // The ad helper sees the back press before the default handling finishes the activity.
        adHelper.onBackPressed();
        super.onBackPressed();
    }
}
