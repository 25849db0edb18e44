/*
 * Plays a video whose location arrives in the launching Intent and, on request, hands it with a
 * user-entered seconds value to FfmpegConverter to write JPEG images into an app image folder. The
 * play button drives playback, while a Handler reposts a Runnable every 100 ms to mirror the video
 * position in the SeekBar and time label; dragging the bar pauses those updates and seeks on
 * release. Export runs in an AsyncTask: a blocking progress dialog on the UI thread, then folder
 * creation, a time-stamped path and the converter call on a worker thread, then a Done toast.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;

import java.io.File;
import java.util.Date;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ButtonEffect;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

/**
 * Video2ImageSeries Activity
 */
public class TOTAL_VideoToImageSeriesActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	public VideoView videoView;
	public ImageView playButton;
	public SeekBar seekBar;
	public TextView durationText;
	/**
	 * Set by readVideoPath before it is parsed into a URI, and later given to the converter as its
	 * input path.
	 */
	public String videoPath;
	/**
	 * Raw text of the seconds box, captured at click time and read by the export task on its
	 * worker thread.
	 */
	public String seconds;
	public Button extractButton;
	public EditText secondEdit;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_image_series);
		initViews();
	}

	@Override
	public void onDestroy() {
		// Stops the self-reposting progress Runnable so it no longer touches the views once the
		// activity is gone.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	/**
	 * Requires the launching Intent to carry a string extra under "key"; with no extras at all,
	 * getExtras returns null and this throws.
	 */
	public void readVideoPath() {
		videoPath = getIntent().getExtras().getString("key");
	}
	
	
	public void initViews() {
		videoView = findViewById(R.id.vvVideoView );
		playButton = findViewById(R.id.btnvideoPlay);
		seekBar = findViewById(R.id.seekVideo );
		durationText =findViewById(R.id.txtDuration);
		extractButton = findViewById(R.id.btnMute);
		secondEdit = findViewById(R.id.edtSecond);

		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		
		// Must run before the parse below, since videoPath is null until it is read.
		readVideoPath();
		Uri videoUri = Uri.parse(videoPath);
		videoView.setVideoURI(videoUri);
		
		final ButtonEffect effect = ButtonEffect.attachTo(extractButton);
		effect.setScale(0.89f);
		effect.setOnClickListener(new View.OnClickListener() {
						public void onClick(View btnConvert) {
							seconds = secondEdit.getText().toString();
							// Only emptiness is checked; any other text, numeric or not, reaches
							// the converter unchanged.
							if (secondEdit.getText().length() == 0) {
								Toast.makeText(getApplicationContext(),"Enter second..", Toast.LENGTH_LONG).show();
							} else {
								new SeriesExportTask().execute();
							}
						}
					});

	}

	/**
	 * A new instance is created per click because an AsyncTask can be executed only once.
	 */
	public class SeriesExportTask extends AsyncTask<Void, Integer, Void> {
		public ProgressDialog progressDialog;
		public String outputPath;
		
		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(TOTAL_VideoToImageSeriesActivity.this);
			progressDialog.setIndeterminate(true);
			// Not cancellable, so the user waits until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			
		}
		
		@Override
		public Void doInBackground(Void... params) {
			// HH is the 24-hour hour, so the time to the second and the date keep file names
			// apart.
			String timeStamp = DateFormat.format("HH_mm_ss_dd_MM_yyyy", new Date()).toString();
			// The literal %d stays in the name just before the time stamp, and the whole string is
			// passed to the converter as its output path.
			outputPath = MediaUtils.storageRoot + getResources().getString(R.string.app_name) +"/"+ MediaUtils.imageFolder +"/ImageSeries_%d"+ timeStamp +".jpg";
			
			// Create Output Folder
			File dir = new File(MediaUtils.storageRoot + getResources().getString(R.string.app_name));
			// mkdir creates one level only, so the app folder is made before the image folder
			// inside it.
			if (!dir.exists()) {
			    dir.mkdir();
			}
			File dirAudio = new File(MediaUtils.storageRoot + getResources().getString(R.string.app_name) +"/"+ MediaUtils.imageFolder);
			if (!dirAudio.exists()) {
				dirAudio.mkdir();
			}
			System.out.println("input = " + videoPath);
			System.out.println("output = " + outputPath);
			// Runs on the worker thread; onPostExecute follows once this call returns.
			FfmpegConverter.extractImageSeries(videoPath,seconds,outputPath);
			return null;
			
		}
		
		@Override
		public void onPostExecute(Void result) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(),"Done", Toast.LENGTH_LONG).show();
		}
	
	}
	
	public final void  startPlayback() {
		videoView.start();
		scheduleProgressUpdate();
	}

	/**
	 * The icon shows the next action, play while paused and pause while playing; only the start
	 * branch schedules progress updates.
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

	public final void scheduleProgressUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Position and duration are both in milliseconds, so progress and max share one unit; the
	 * Runnable reposts itself every 100 ms until removed.
	 */
	public Runnable progressUpdater = new Runnable() {
		public void run() {
			seekBar.setProgress(videoView.getCurrentPosition());
			seekBar.setMax(videoView.getDuration());
			handler.postDelayed(this, 100);
			durationText.setText(MediaUtils.formatDuration(videoView.getCurrentPosition()));
		}
	};

	public final Handler handler = new Handler();
	 
	/**
	 * Halts polling so the updater does not move the thumb while the user drags it.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * Seeks to the dropped position in milliseconds, e.g. progress 30000 jumps to 0:30. Removing
	 * first keeps a single update chain when polling resumes.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		videoView.seekTo(this.seekBar.getProgress());
		scheduleProgressUpdate();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnvideoPlay:   togglePlayback();  break;
		// Repeats the extract listener's empty check and task start for clicks routed through this
		// method.
		case R.id.btnMute:        
								  seconds = secondEdit.getText().toString();
							    	if (secondEdit.getText().length() == 0) {
										Toast.makeText(getApplicationContext(),"Enter second..", Toast.LENGTH_LONG).show();
									} else {
										new SeriesExportTask().execute();
									}
									break;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.total_menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// CLEAR_TOP brings an existing main activity forward and drops those above it; finish also
		// closes this screen.
		if (id == R.id.action_home) {
			Intent intent = new Intent(getApplicationContext(),TOTAL_MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
