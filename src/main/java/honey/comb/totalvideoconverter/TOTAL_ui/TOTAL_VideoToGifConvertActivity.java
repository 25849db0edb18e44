/*
 * Plays a video given by path and converts it to an animated GIF. The intent extra "key" supplies
 * the path. The VideoView previews it, and a background AsyncTask later passes it to
 * FfmpegConverter.convertToGif. A main-thread Handler reposts one runnable every 100 ms to keep
 * the seek bar and time label in step; seek bar touches stop and restart it, and onDestroy removes
 * it.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;

import java.io.File;
import java.util.Date;

import unnamed.ButtonEffect;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

public class TOTAL_VideoToGifConvertActivity extends AppCompatActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	public String videoPath;
	public Button convertButton;

	public VideoView videoView;
	public ImageView playButton;
	public SeekBar seekBar;
	public TextView durationText;
	public final Handler progressHandler = new Handler();

	/**
	 * Each run writes the position in milliseconds as progress and the duration as max, then
	 * requeues itself, so the loop continues until removed.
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
	 * Assumes the intent carries a String extra "key"; it becomes both the preview Uri and
	 * ffmpeg's input path.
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

		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		readVideoPath();
		Uri uri = Uri.parse(videoPath);
		videoView.setVideoURI(uri);
		// The convert button's clicks are taken by the ButtonEffect listener, which starts a new
		// GifConvertTask each time.
		ButtonEffect effect = ButtonEffect.attachTo(convertButton);
		effect.setScale(0.89f);
		effect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GifConvertTask().execute();
			}
		});
	}

	public final void startPlayback() {
		videoView.start();
		scheduleProgressUpdates();
	}

	/**
	 * Playing shows the pause icon and starts the loop through startPlayback; pausing shows the
	 * play icon.
	 */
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
		case R.id.btnMute:
			new GifConvertTask().execute();
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_gif);
		initViews();
	}

	/**
	 * Removes the pending runnable so the loop cannot reach views after destruction.
	 */
	@Override
	public void onDestroy() {
		progressHandler.removeCallbacks(progressRunnable);
		super.onDestroy();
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

		// CLEAR_TOP returns to an existing main activity and clears the screens above it, and
		// finish closes this one.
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
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);

	}

	/**
	 * Stops updates, seeks to the chosen millisecond position, then restarts the loop so it does
	 * not overwrite the drag.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressHandler.removeCallbacks(progressRunnable);
		videoView.seekTo(this.seekBar.getProgress());
		scheduleProgressUpdates();

	}

	/**
	 * Shows a non-cancelable dialog on the main thread and runs the conversion on a worker thread.
	 * It then dismisses the dialog and shows a toast.
	 */
	public class GifConvertTask extends AsyncTask<Void, Integer, Void> {

		public ProgressDialog progressDialog;
		public String outputPath;

		@Override
		public void onPreExecute() {

			progressDialog = new ProgressDialog(
					TOTAL_VideoToGifConvertActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			String dateTime = DateFormat.format("HH_mm_ss_dd_MM_yyyy",
					new Date()).toString();
			// The file name is Gif immediately followed by the hour, minute, second, day, month
			// and year stamp, inside the app-named folder under storageRoot.
			outputPath = MediaUtils.storageRoot
					+ getResources().getString(R.string.app_name)
					+ "/Gif" + dateTime + ".gif";
			File file = new File(MediaUtils.storageRoot
					+ getResources().getString(R.string.app_name));
			// mkdir creates only that final folder, so storageRoot must already exist.
			if (!file.exists()) {
				file.mkdir();
			}
			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);
			FfmpegConverter.convertToGif(videoPath, outputPath);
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
