/*
 * A trimming screen that plays a video from a path passed in the launching Intent and lets the
 * user pick a sub-range on a range slider before cutting that range into a new MP4. Once the
 * player is prepared, the slider is set up and each range change is written as "mm:ss" text into
 * the min and max labels. trimVideo parses those labels back into whole seconds, stores them in
 * startTime and endTime, and starts TrimTask. TrimTask reads those fields and videoPath on a
 * background thread, writes the output and asks the media scanner to index it.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;
import honey.comb.totalvideoconverter.TOTAL_widget.TOTAL_TrimVideoImgview;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import unnamed.ButtonEffect;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

public class TOTAL_VideoTrimmingActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private TOTAL_TrimVideoImgview seekBar;
    private ImageView playButton;
    private Button trimButton;
    private TextView minDurationText;
    private TextView maxDurationText;
    private TextView durationText;

    /**
     * Shown only when a network is active at creation time; it is not re-checked later.
     */
    LinearLayout bannerLayout;
    Handler handler=new Handler();
    /**
     * Trim bounds in whole seconds, written by trimVideo on the UI thread just before TrimTask
     * reads them in doInBackground.
     */
    private long startTime;
    private long endTime;
    StartAppAd startAppAd = new StartAppAd(this);

    private String videoPath;

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which is why the null check
        // comes before isConnectedOrConnecting.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_trim_video);


        bannerLayout = findViewById(R.id.baannnerbottom);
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
        getMenuInflater().inflate(R.menu.total_menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home) {

            Intent intent = new Intent(getApplicationContext(),TOTAL_MainActivity.class);
            // CLEAR_TOP reuses an existing main activity instance and closes the activities above
            // it, and finish removes this screen as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void readVideoPathFromIntent()
    {
        // The launching Intent must carry a String extra "key" holding the video's path or URI
        // string, because getExtras gives null when there are no extras.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        videoPath = bundle.getString("key");
    }

    public void initViews()
    {
        videoView = findViewById(R.id.vvVideoView);
        playButton = findViewById(R.id.btnvideoPlay);
        seekBar = findViewById(R.id.seek_bar);
        durationText = findViewById(R.id.txtDuration);
        minDurationText = findViewById(R.id.tvminduration);
        maxDurationText = findViewById(R.id.tvmaxduration);
        this.trimButton = findViewById(R.id.btnMute);
        playButton.setOnClickListener(this);

        // videoPath must be read before it is parsed here and before setupVideoPlayer passes it to
        // setVideoPath.
        readVideoPathFromIntent();
        Uri uri = Uri.parse(videoPath);
        videoView.setVideoURI(uri);
        setupVideoPlayer();

        ButtonEffect effect = ButtonEffect.attachTo(trimButton);
        effect.setScale(0.89F);
        effect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                trimVideo();
            }
        });

    }

    // Formats milliseconds as "m:ss", optionally zero-padding the minutes
    public static String formatTime(int millis, boolean padMinutes)
    {
        // For example, 75000 ms gives 1 minute, and the remaining 15000 ms gives 15 seconds, so
        // the result with padding is "01:15". From 10 minutes on no zero is added, so 605000 gives
        // "10:05".
        int minutes = millis / 60000;
        int seconds = (millis - minutes * 60 * 1000) / 1000;
        String prefix;
        if ((padMinutes) && (minutes < 10)) {
            prefix = "0";
        } else {
            prefix = "";
        }
        StringBuilder builder = new StringBuilder(prefix).append(minutes).append(":");
        if (seconds < 10) {
            return builder.append("0").append(seconds).toString();
        }
        return builder.append(seconds).toString();
    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    protected void onPause() {
        super.onPause();
        startAppAd.onPause();

    }

    private void startPlayback()
    {
        playButton.setImageResource(R.drawable.total_ic_pause);
        // The seek comes right after start so that playback begins at the slider's left handle
        // rather than where it last stopped.
        videoView.start();
        videoView.seekTo(seekBar.getLeftProgress());
        seekBar.postDelayed(this.playbackUpdater, 1000L);
        seekBar.setSliceBlocked(false);
        seekBar.startPlaying(seekBar.getLeftProgress());
    }

    private void stopPlayback()
    {
        videoView.pause();
        // The elapsed label is refreshed right away instead of waiting up to a second for
        // playbackUpdater's next tick.
        durationText.setText(formatTime(videoView.getCurrentPosition(), true));
        playButton.setImageResource(R.drawable.total_ic_play);
        seekBar.postDelayed(this.playbackUpdater, 1000L);
        seekBar.setSliceBlocked(false);
        seekBar.stopPlaying();
    }

    /**
     * Reposts itself every 1000 ms whether or not the video is playing, so once started it keeps
     * running until the screen is destroyed.
     */
    private Runnable playbackUpdater = new Runnable()
    {
        public void run()
        {
            if (seekBar != null)
            {
                durationText.setText(formatTime(videoView.getCurrentPosition(), true));

            }
            if (videoView.isPlaying()) {
                seekBar.postDelayed(playbackUpdater, 1000);
            }else{
                videoView.seekTo(videoView.getCurrentPosition());
                seekBar.postDelayed(playbackUpdater, 1000);
            }
        }
    };

    public void togglePlayback() {
        if (videoView.isPlaying()) {
            stopPlayback();
        } else {
            startPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onDestroy() {
        // removeCallbacks drops every pending post of this runnable, which ends the self-reposting
        // loop so it no longer reads videoView or durationText after the activity is gone.
        seekBar.removeCallbacks(playbackUpdater);
        super.onDestroy();
    }
    private void setupVideoPlayer() {
        // The listener is registered before setVideoPath below, which starts preparation, so that
        // the prepared callback is received.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                seekBar.postDelayed(playbackUpdater, 1000L);
                seekBar.setSeekBarChangeListener(new TOTAL_TrimVideoImgview.OnSeekBarChangeListener() {
                    @Override
                    public void onRangeChanged(int left, int right) {
                        minDurationText.setText(formatTime(left, true));
                        maxDurationText.setText(formatTime(right, true));
                    }


                });
                // getDuration is in milliseconds, so the slider's values and the labels written
                // from them are milliseconds too. A tenth of it is passed as the minimum range
                // difference, so a 60000 ms clip gives 6000.
                seekBar.setMaxValue(mp.getDuration());
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(mp.getDuration());
                seekBar.setProgressMinDiff(mp.getDuration() / 10);

            }
        });
        videoView.setVideoPath(videoPath);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnvideoPlay) {
            togglePlayback();
        } else if (id == R.id.btnMute) {
            trimVideo();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground. The
     * non-cancelable dialog stays on screen until the trim and scan request have returned.
     */
    class TrimTask extends AsyncTask <Void, Integer, Void>
    {
        private ProgressDialog pDialog;
        private String outputPath;


        @Override
        protected Void doInBackground(Void... params) {
            // "HH" is the 24-hour field, so the name needs no AM/PM part.
            String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
            // The output goes in a folder named after the app under MediaUtils.storageRoot, for
            // example ".../Trim_14_05_09_dd_MM_yyyy.mp4" for a trim started at 14:05:09.
            outputPath = MediaUtils.storageRoot + getResources().getString(R.string.app_name) + "/Trim_"+ timeStamp +".mp4";



            File dir = new File(MediaUtils.storageRoot+ getResources().getString(R.string.app_name));
            if (!dir.exists()) {
                // mkdir creates only this last directory, so storageRoot itself must already
                // exist.
                dir.mkdir();
            }
            String[] paths = {outputPath};
            String[] mimeTypes = {"video/mp4"};
            FfmpegConverter.process(videoPath, startTime, endTime, outputPath);
            // The scan is requested only after FfmpegConverter.process returns, so that the media
            // index is asked to add the new output file.
            MediaScannerConnection.scanFile(TOTAL_VideoTrimmingActivity.this, paths, mimeTypes,null);
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            pDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();


        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(TOTAL_VideoTrimmingActivity.this);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.setMessage("Loading...");
            pDialog.show();
        }
    }

    private void trimVideo()
    {
        // The range comes back from the label text rather than from the slider, so it is truncated
        // to whole seconds. For example, a left handle at 75900 ms shows "01:15" and gives a
        // startTime of 75.
        String start=minDurationText.getText().toString();
        String end=maxDurationText.getText().toString();
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        // Parsing in UTC makes "01:15" map to 75000 ms from the epoch with no time-zone offset, so
        // the division by 1000 on the next lines yields 75 seconds.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date startDate=null;
        Date endDate=null;
        try {
           startDate= formatter.parse(start);
            endDate= formatter.parse(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        startTime=startDate.getTime()/1000;
        endTime=endDate.getTime()/1000;
        Log.e("start::"+startTime, "end::"+endTime);


        TrimTask trimTask=new TrimTask();
        trimTask.execute();

    }

}
