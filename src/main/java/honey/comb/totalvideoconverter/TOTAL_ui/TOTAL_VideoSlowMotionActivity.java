/*
 * Plays a video given by path and renders a slowed-down MP4 copy of it with ffmpeg. The launching
 * intent supplies the path. It feeds the VideoView preview and later a background AsyncTask, which
 * hands it to FfmpegConverter with a setpts filter. A radio group sets speedFactor on the UI
 * thread, and the task reads that value when it picks the filter. A main-thread Handler reposts
 * one runnable every 100 ms to keep the seek bar and time label in step with playback; seek bar
 * touches stop and restart that loop, and onDestroy removes it.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.ProgressDialog;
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

import unnamed.ButtonEffect;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

public class TOTAL_VideoSlowMotionActivity extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	public String videoPath;
	public Button convertButton;
	/**
	 * Slow-down level from the radio group, 1 to 5. It starts at 1, so the task still has a level
	 * to map even if no button is ever checked.
	 */
	public int speedFactor = 1;
	public RadioGroup speedGroup;
	public int checkedRadioId;
	public String filterString;

	public LinearLayout bannerLayout;
	public VideoView videoView;
	public ImageView playButton;
	public SeekBar seekBar;
	public TextView durationText;
	public final Handler progressHandler = new Handler();
	public StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Self-rescheduling loop: each run copies the current position in milliseconds into the seek
	 * bar, resets its max to the duration and queues itself again 100 ms later. Once started, it
	 * keeps running until removeCallbacks stops it.
	 */
	public Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			progressHandler.postDelayed(this, 100);
			durationText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
		}
	};

	/**
	 * The launching intent must carry the video location as a String extra under "key". The value
	 * is parsed as the preview Uri and is also passed to ffmpeg as the input path.
	 */
	public void readVideoPath() {
		Intent in = getIntent();
		Bundle bun = in.getExtras();
		videoPath = bun.getString("key");
	}

	public void initViews() {
		videoView = findViewById(R.id.vvVideoView);
		playButton = findViewById(R.id.btnvideoPlay);
		seekBar = findViewById(R.id.seekVideo);
		durationText = findViewById(R.id.txtDuration);
		convertButton = findViewById(R.id.btnMute);
		speedGroup = findViewById(R.id.myRadioGroup);
		speedGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rb1x) {
							speedFactor = 1;
						} else if (checkedId == R.id.rb2x) {
							speedFactor = 2;
						} else if (checkedId == R.id.rb3x) {
							speedFactor = 3;
						} else if (checkedId == R.id.rb4x) {
							speedFactor = 4;
						} else if (checkedId == R.id.rb5x) {
							speedFactor = 5;
						}
					}
				});
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		readVideoPath();
		Uri uri = Uri.parse(videoPath);
		videoView.setVideoURI(uri);
		// Convert clicks go through the ButtonEffect listener, which starts a new SlowMotionTask
		// on each click.
		ButtonEffect effect = ButtonEffect.attachTo(convertButton);
		effect.setScale(0.89f);
		effect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedRadioId = speedGroup.getCheckedRadioButtonId();
				new SlowMotionTask().execute();
			}
		});
	}

	/**
	 * Checked once from onCreate to decide whether the bottom banner is shown; true when an active
	 * network is connected or connecting.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public final void startPlayback() {
		videoView.start();
		scheduleProgressUpdates();
	}

	public void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setImageResource(R.drawable.total_ic_play);
		} else {
			playButton.setImageResource(R.drawable.total_ic_pause);
			startPlayback();
		}
	}

	public final void scheduleProgressUpdates() {
		progressHandler.postDelayed(progressRunnable, 100);
	}

	@Override
	public void onBackPressed() {
		startAppAd.onBackPressed();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
		case R.id.btnMute:
			new SlowMotionTask().execute();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_slow_motion);
		bannerLayout = findViewById(R.id.baannnerbottom);
		if (isNetworkAvailable()) {
			bannerLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			bannerLayout.setVisibility(LinearLayout.GONE);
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

		if (id == R.id.action_home) {
			Intent intent = new Intent(getApplicationContext(),
					TOTAL_MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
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
	 * Removing the runnable stops the 100 ms loop from touching views of a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		progressHandler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);
		// Progress is in milliseconds because the loop fills it from getCurrentPosition, so it can
		// go straight to seekTo before updates resume.
		videoView.seekTo(this.seekBar.getProgress());
		scheduleProgressUpdates();

	}

	/**
	 * Renders the slowed copy off the UI thread: onPreExecute and onPostExecute run on the main
	 * thread around doInBackground, which runs on a worker thread.
	 */
	public class SlowMotionTask extends AsyncTask<Void, Integer, Void> {

		public ProgressDialog progressDialog;
		public String outputPath;

		@Override
		public void onPreExecute() {

			progressDialog = new ProgressDialog(TOTAL_VideoSlowMotionActivity.this);
			progressDialog.setIndeterminate(true);
			// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Timestamp of two-digit hour, minute, second, day and month plus a four-digit year,
			// joined by underscores, so names differ between runs in different seconds.
			String dateTime = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
					new Date()).toString();
			// Output goes in a folder named after the app string under MediaUtils.storageRoot, as
			// Slow_ followed by the timestamp and .mp4.
			outputPath = MediaUtils.storageRoot
					+ getResources().getString(R.string.app_name)
					+ "/Slow_" + dateTime + ".mp4";
			File file = new File(MediaUtils.storageRoot
					+ getResources().getString(R.string.app_name));

			// mkdir creates only that last folder, so storageRoot itself must already exist.
			if (!file.exists()) {
				file.mkdir();
			}

			// Stretch the presentation timestamps to slow the video down
			if (speedFactor == 1) {
				// The PTS multiplier is 1 + 0.5 × speedFactor: level 1 gives 1.5 and level 5 gives
				// 3.5. At level 3, a 10 s clip comes out about 25 s long.
				filterString = "setpts=1.5*PTS";
			} else if (speedFactor == 2) {
				filterString = "setpts=2*PTS";
			} else if (speedFactor == 3) {
				filterString = "setpts=2.5*PTS";
			} else if (speedFactor == 4) {
				filterString = "setpts=3*PTS";
			} else if (speedFactor == 5) {
				filterString = "setpts=3.5*PTS";
			}
			FfmpegConverter.applyVideoFilter(videoPath, filterString, outputPath);
			// Asks the media scanner to index the new file as video/mp4 so that media apps can
			// list it.
			MediaScannerConnection.scanFile(TOTAL_VideoSlowMotionActivity.this,
					new String[]{outputPath}, new String[]{"video/mp4"}, null);
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG)
					.show();
		}
	}
}
