/*
 * Lets the user preview a video whose path arrives in the launching intent's "key" extra, pick an
 * audio track from the device's audio media, and write a new MP4 that combines the two through
 * FfmpegConverter.mixAudio. onCreate sets the layout and calls initViews, which reads the video
 * path, wires the buttons and gives the path to the VideoView. The picked audio comes back through
 * onActivityResult under request code 1 and fills audioPath, which the mix button needs before it
 * starts MixAudioTask. Playback and the seek bar share one Handler that runs progressUpdater every
 * 100 ms once it is scheduled.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TOTAL_AudioPlusVideoActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnClickListener
{
	public Button btnMix, btnAddAudio;
	public VideoView vvVideoView;
	public SeekBar seekVideo;
	public final Handler handler = new Handler();
	public ImageView btnvideoPlay;
	public TextView txtDuration;
	public String videoPath, audioPath;
	public LinearLayout bannerLayout;
	public StartAppAd startAppAd = new StartAppAd(this);	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_add_audio);
		
		bannerLayout = findViewById(R.id.baannnerbottom);
		// The banner area is hidden when offline.
		if (isNetworkAvailable())
			bannerLayout.setVisibility(View.VISIBLE);
		else
			bannerLayout.setVisibility(View.GONE);
		
		initViews();
		
	}

	/**
	 * Returns true only when there is an active network that reports itself as connected or
	 * connecting, and false when there is no active network at all.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Reads the string extra "key" into videoPath; initViews parses videoPath into a URI right
	 * after this call, so this must run first.
	 */
	public void loadVideoPath()
	{
		Intent getData = getIntent();
		Bundle bundle = getData.getExtras();
		videoPath = bundle.getString("key");
	}
	
	/**
	 * The mix button is the view with id btnMute. The mix and add buttons get their clicks through
	 * ButtonEffect, while the play image uses this activity's onClick.
	 */
	public void initViews()
	{
		vvVideoView = findViewById(R.id.vvVideoView);
		btnvideoPlay = findViewById(R.id.btnvideoPlay);
		seekVideo = findViewById(R.id.seekVideo);
		txtDuration = findViewById(R.id.txtDuration);
		btnMix = findViewById(R.id.btnMute);
		btnAddAudio = findViewById(R.id.btnAddAudio);
		seekVideo.setOnSeekBarChangeListener(this);
		btnvideoPlay.setOnClickListener(this);
		loadVideoPath();
		
		Uri uri = Uri.parse(videoPath);
		vvVideoView.setVideoURI(uri);
		
		

		ButtonEffect effectMix = ButtonEffect.attachTo(this.btnMix);
		effectMix.setScale(0.89f);
		effectMix.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Mixing starts only after onActivityResult has stored a picked audio path; until
				// then a toast asks for audio.
				if (audioPath != null)
				{
					new MixAudioTask().execute();
				}
				else
					Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
			}
		});

		final ButtonEffect effectAdd = ButtonEffect.attachTo(this.btnAddAudio);
		effectAdd.setScale(0.89f);
		effectAdd.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickAudio();
			}
		});
		

	}

	/**
	 * Opens the system picker over external audio media; request code 1 is the value
	 * onActivityResult checks.
	 */
	public void pickAudio()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * Shows a non-cancelable spinner on the UI thread, runs the conversion and media scan off the
	 * UI thread in doInBackground, then dismisses the spinner and shows "Done" back on the UI
	 * thread.
	 */
	public class MixAudioTask extends AsyncTask<Void, Integer, Void>
	{
		public ProgressDialog progressDialog;
		public String output = "";

		@Override
		public Void doInBackground(Void... params)
		{
			// HH is the 24-hour field; the name carries the time to the second.
			String date = "HH_mm_ss_dd_MM_yyyy";
			String createdDate = DateFormat.format(date, new Date()).toString();
			// The output folder is storageRoot followed by the app name, and the file is "Mix_"
			// plus the formatted time and ".mp4". Two runs within the same second get the same
			// name.
			output = MediaUtils.storageRoot + getResources().getString(R.string.app_name) + "/Mix_" + createdDate + ".mp4";
			File f = new File(MediaUtils.storageRoot + getResources().getString(R.string.app_name));
			// File.mkdir creates only the last folder level, so storageRoot must already exist.
			if (!f.exists())
				f.mkdir();
			FfmpegConverter.mixAudio(videoPath, audioPath, output);
			// Registers the finished file with the media store as video/mp4 so that gallery apps
			// can list it; it runs after mixAudio returns.
			MediaScannerConnection.scanFile(TOTAL_AudioPlusVideoActivity.this, new String[] { output }, new String[] { "video/mp4" }, null);
			System.out.println("input = " + videoPath);
			System.out.println("output = " + output);

			return null;
		}

		@Override
		public void onPostExecute(Void result)
		{
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Done", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onPreExecute()
		{
			progressDialog = new ProgressDialog(TOTAL_AudioPlusVideoActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Shared click handler; the play image is the view registered here, and it toggles playback.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnMute:
			if (audioPath != null)
			{
				new MixAudioTask().execute();
			}
			else
				Toast.makeText(getApplicationContext(), "Select Audio First", Toast.LENGTH_LONG).show();
			break;
		case R.id.btnvideoPlay:
			togglePlayback();
			break;
		case R.id.btnAddAudio:
			pickAudio();
			break;
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	/**
	 * Stops the updater while the user drags, so the timer does not move the thumb under their
	 * finger.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		handler.removeCallbacks(progressUpdater);

	}

	/**
	 * The seek bar's max is the video duration in milliseconds, so progress can be passed straight
	 * to seekTo. The updater restarts 100 ms later.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		handler.removeCallbacks(progressUpdater);
		vvVideoView.seekTo(seekVideo.getProgress());
		scheduleProgressUpdate();
	}

	/**
	 * Each tick copies the position and duration in milliseconds into the seek bar. For example,
	 * at 45000 of 90000 ms the thumb sits halfway. It then reposts itself, so it keeps running
	 * until removeCallbacks is called.
	 */
	public Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			seekVideo.setProgress(vvVideoView.getCurrentPosition());
			seekVideo.setMax(vvVideoView.getDuration());
			handler.postDelayed(this, 100);
			txtDuration.setText(MediaUtils.formatDuration(vvVideoView.getCurrentPosition()));
		}
	};

	public final void startPlayback()
	{
		vvVideoView.start();
		scheduleProgressUpdate();
	}

	/**
	 * Pausing swaps the icon to "play" but leaves the updater posted, so the bar keeps showing the
	 * paused position.
	 */
	public void togglePlayback()
	{
		if (vvVideoView.isPlaying())
		{
			vvVideoView.pause();
			btnvideoPlay.setImageResource(R.drawable.total_ic_play);
		}
		else
		{
			btnvideoPlay.setImageResource(R.drawable.total_ic_pause);
			startPlayback();
		}

	}

	public final void scheduleProgressUpdate()
	{
		handler.postDelayed(progressUpdater, 100);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from pickAudio is handled; a cancelled pick leaves audioPath as
		// it was.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			// Any failure while resolving the path is printed and shown, and audioPath keeps its
			// previous value.
			try
			{
				String path = MediaUtils.getRealPathFromUri(getApplicationContext(), data.getData());
				File f = new File(path);
				// Resolves the picker's content URI to a file path, which mixAudio later receives
				// as its audio input.
				audioPath = MediaUtils.getRealPathFromUri(getApplicationContext(), data.getData());
				Toast.makeText(getApplicationContext(), "Selected", Toast.LENGTH_LONG).show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Something may be Wrong...", Toast.LENGTH_LONG).show();
			}
		}

	}
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	  getMenuInflater().inflate(R.menu.total_menu_main, menu);
	  return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	  switch (item.getItemId()) {

	   // With FLAG_ACTIVITY_CLEAR_TOP, an existing main activity in the task is brought back and
	   // the activities above it are cleared; this screen then finishes.
	   case R.id.action_home:
	    Intent intent = new Intent(getApplicationContext(),
	      TOTAL_MainActivity.class);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();
	    return true;

	   default:
	    return super.onOptionsItemSelected(item);
	  }

	 }
	/**
	 * The ad SDK is told about each pause, resume and back press so it can track this screen's
	 * lifecycle.
	 */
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
	    // Removes the self-reposting updater so it stops touching this activity's views once the
	    // activity is destroyed.
	    handler.removeCallbacks(progressUpdater);
	    super.onDestroy();
	}
	@Override
	public void onBackPressed() {
	    startAppAd.onBackPressed();
	    super.onBackPressed();
	}
}
