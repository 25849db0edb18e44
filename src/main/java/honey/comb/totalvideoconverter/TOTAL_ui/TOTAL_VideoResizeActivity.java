/*
 * Hosts a preview player with a seek bar and a convert button; each tap on convert starts a
 * ConvertTask with the checked radio button's tag. The task builds a time-stamped output path in
 * the app folder, calls convert on the background thread and asks the media scanner to index the
 * result. layoutId, outputPrefix and convert are what the rotation subclass replaces to reuse this
 * flow. progressRunnable keeps the seek bar and time text in step with the video once playback
 * starts.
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

import androidx.appcompat.app.AppCompatActivity;

import com.startapp.android.publish.adsCommon.StartAppAd;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;

import java.io.File;
import java.util.Date;

import unnamed.ButtonEffect;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

/**
 * Lets the user preview a video and save a copy at the output size of the checked choice, whose
 * tag holds it as "<width>x<height>". The conversion runs off the UI thread behind a progress
 * dialog.
 */
public class TOTAL_VideoResizeActivity extends AppCompatActivity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * Read in onCreate, so a subclass must set it in an initializer or constructor, which run
	 * before onCreate.
	 */
	public int layoutId = R.layout.total_activity_resize_video;
	/** The output is written as <app folder><outputPrefix><time>.mp4. */
	public String outputPrefix = "/Resize_";
	public String videoPath;
	public Button convertButton;
	public RadioGroup choiceGroup;
	public LinearLayout bannerLayout;
	public VideoView videoView;
	public ImageView playButton;
	public SeekBar seekBar;
	public TextView durationText;
	/**
	 * Built on the thread that creates the activity, the main thread, so the runnable runs where
	 * it may touch views.
	 */
	public final Handler progressHandler = new Handler();
	public StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * Reposts itself every 100 ms until removeCallbacks, and moves the seek bar with the video.
	 */
	public Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			// Progress and max are both in milliseconds, the same units seekTo takes in
			// onStopTrackingTouch.
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			// Reposts before updating the text, so the loop goes on until removeCallbacks; pausing
			// the video does not stop it.
			progressHandler.postDelayed(this, 100);
			durationText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		bannerLayout = findViewById(R.id.baannnerbottom);
		// Checked once here; later network changes don't affect the banner.
		if (isNetworkAvailable()) {
			bannerLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			bannerLayout.setVisibility(LinearLayout.GONE);
		}
		videoView = findViewById(R.id.vvVideoView);
		playButton = findViewById(R.id.btnvideoPlay);
		seekBar = findViewById(R.id.seekVideo);
		durationText = findViewById(R.id.txtDuration);
		convertButton = findViewById(R.id.btnMute);
		choiceGroup = findViewById(R.id.myRadioGroup);
		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		// The path comes from the extra named "key" and serves both as the playback Uri and as the
		// conversion input.
		videoPath = getIntent().getExtras().getString("key");
		videoView.setVideoURI(Uri.parse(videoPath));
		// Shrinks the button to 89% while pressed; the click listener is set through the effect on
		// the same button.
		ButtonEffect effect = ButtonEffect.attachTo(convertButton);
		effect.setScale(0.89f);
		effect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is read at tap time, so the choice checked at that moment is used.
				new ConvertTask((String) findViewById(choiceGroup.getCheckedRadioButtonId()).getTag()).execute();
			}
		});
	}

	/**
	 * Writes the video at the chosen size, given as "<width>x<height>".
	 */
	public void convert(String choice, String outputPath) {
		// E.g. "640x360" gives width 640 and height 360.
		String[] size = choice.split("x");
		FfmpegConverter.resizeVideo(videoPath, Integer.parseInt(size[0]), Integer.parseInt(size[1]), outputPath);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	public void togglePlayback() {
		if (videoView.isPlaying()) {
			videoView.pause();
			playButton.setImageResource(R.drawable.total_ic_play);
		} else {
			playButton.setImageResource(R.drawable.total_ic_pause);
			videoView.start();
			progressHandler.postDelayed(progressRunnable, 100);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnvideoPlay) {
			togglePlayback();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.total_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_home) {
			Intent intent = new Intent(getApplicationContext(), TOTAL_MainActivity.class);
			// CLEAR_TOP returns to an existing main screen by closing the screens above it; finish
			// also closes this one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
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

	@Override
	public void onDestroy() {
		// Stops the 100 ms loop so it doesn't keep running after the activity is destroyed.
		progressHandler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pauses updates so the loop doesn't move the thumb under the user's finger.
		progressHandler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);
		// Progress is in milliseconds, so this seeks straight to where the thumb was dropped
		// before the loop resumes.
		videoView.seekTo(this.seekBar.getProgress());
		progressHandler.postDelayed(progressRunnable, 100);
	}

	/**
	 * The dialog is not cancelable, so the screen stays blocked until onPostExecute dismisses it.
	 */
	public class ConvertTask extends AsyncTask<Void, Integer, Void> {
		public final String choice;
		public ProgressDialog progressDialog;
		public String outputPath;

		public ConvertTask(String choice) {
			this.choice = choice;
		}

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(TOTAL_VideoResizeActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Time to the second, then day, month and year; two saves in the same second get the
			// same name.
			String dateTime = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
			File folder = new File(MediaUtils.storageRoot + getResources().getString(R.string.app_name));
			if (!folder.exists()) {
				// mkdir creates only the last level, so storageRoot itself must already exist.
				folder.mkdir();
			}
			outputPath = folder.getPath() + outputPrefix + dateTime + ".mp4";
			// Runs on the background thread, so the long conversion doesn't block the UI.
			convert(choice, outputPath);
			// Lets gallery apps find the new file; the null callback means no notice when scanning
			// finishes.
			MediaScannerConnection.scanFile(TOTAL_VideoResizeActivity.this,
					new String[]{outputPath}, new String[]{"video/mp4"}, null);
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// Runs on the main thread after doInBackground returns.
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
		}
	}
}
