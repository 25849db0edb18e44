/*
 * Shows a video whose path arrives in the launching intent's "key" extra, puts a crop overlay
 * sized to the video's frame on top of it, and writes a cropped MP4 through
 * FfmpegConverter.cropVideo. The crop button calls cropImageView.getCroppedImage() and then starts
 * CropVideoTask, which passes MediaUtils.offsetX, offsetY, ratioX and ratioY to the converter.
 * Playback and seeking use one Handler that reposts progressUpdater every 100 ms, and dragging the
 * seek bar pauses and restarts it.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import honey.comb.totalvideoconverter.TOTAL_img_cropper.TOTAL_CropImgView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import unnamed.ButtonEffect;
import androidx.appcompat.app.AppCompatActivity;
import unnamed.FfmpegConverter;
import unnamed.MediaUtils;

public class TOTAL_VideoCroppingActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnClickListener
{
	public Button cropButton;
	public VideoView vvVideoView;
	public SeekBar seekVideo;
	public final Handler handler = new Handler();
	public ImageView btnvideoPlay;
	public TextView txtDuration;
	public String videoPath;
	public LinearLayout bannerLayout;
	public StartAppAd startAppAd = new StartAppAd(this);
	public TOTAL_CropImgView cropImageView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_crop_video);
		
		bannerLayout = findViewById(R.id.baannnerbottom);
		// The banner area is shown only while a network is connected or connecting.
		if (isNetworkAvailable())
			bannerLayout.setVisibility(View.VISIBLE);
		else
			bannerLayout.setVisibility(View.GONE);
		
		initViews();

	}
	/**
	 * Returns false when there is no active network, and otherwise whether that network is
	 * connected or connecting.
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	/**
	 * Reads the "key" extra; both the overlay bitmap and the VideoView URI depend on videoPath, so
	 * this runs before either is set.
	 */
	public void loadVideoPath()
	{
		Intent getData = getIntent();
		Bundle bundle = getData.getExtras();
		videoPath = bundle.getString("key");
	}

	public void initViews()
	{
		vvVideoView = findViewById(R.id.vvVideoView);
		btnvideoPlay = findViewById(R.id.btnvideoPlay);
		seekVideo = findViewById(R.id.seekVideo);
		txtDuration = findViewById(R.id.txtDuration);
		cropButton = findViewById(R.id.btnMute);
		cropImageView = findViewById(R.id.ivSet);
		loadVideoPath();
		// The overlay's bitmap gets the same pixel size as the video frame, so the crop view's
		// coordinates match the video's.
		cropImageView.setImageBitmap(getVideoFrameBitmap());
		seekVideo.setOnSeekBarChangeListener(this);
		final ButtonEffect effectCrop = ButtonEffect.attachTo(this.cropButton);
		effectCrop.setScale(0.89f);
		// On each crop tap, getCroppedImage runs before the task starts, in the same order as the
		// onClick path below.
		effectCrop.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cropImageView.getCroppedImage();
				new CropVideoTask().execute();
			}
		});
		btnvideoPlay.setOnClickListener(this);
		Uri uri = Uri.parse(videoPath);
		vvVideoView.setVideoURI(uri);
	}

	/**
	 * Reads one frame only for its size. getFrameAtTime takes microseconds, so 1000 is one
	 * millisecond into the video. The transparent drawable is then scaled to that frame's width
	 * and height; a 1280x720 video yields a 1280x720 transparent bitmap.
	 */
	public Bitmap getVideoFrameBitmap()
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
		Bitmap image = retriever.getFrameAtTime(1000);
		try {
			// Frees the retriever's native resources once the frame has been taken; a failure here
			// is only printed.
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Bitmap icon = BitmapFactory.decodeResource(TOTAL_VideoCroppingActivity.this.getResources(), R.drawable.total_transparent);
		return Bitmap.createScaledBitmap(icon, image.getWidth(), image.getHeight(), true);
	}

	/**
	 * Shows a non-cancelable spinner, crops and scans off the UI thread, then dismisses the
	 * spinner and shows "Done".
	 */
	public class CropVideoTask extends AsyncTask<Void, Integer, Void>
	{
		public ProgressDialog progressDialog;
		public String output = "";

		@Override
		public Void doInBackground(Void... params)
		{
			String date = "HH_mm_ss_dd_MM_yyyy";
			String createdDate = DateFormat.format(date, new Date()).toString();
			// The output goes into the app-named folder under storageRoot, with the name "Crop_"
			// plus the time formatted to the second.
			output = MediaUtils.storageRoot + getResources().getString(R.string.app_name) + "/Crop_" + createdDate + ".mp4";
			File f = new File(MediaUtils.storageRoot + getResources().getString(R.string.app_name));
			if (!f.exists())
				f.mkdir();

			// The crop geometry comes from the static MediaUtils fields as they stand when this
			// background step runs.
			FfmpegConverter.cropVideo(videoPath, MediaUtils.offsetX, MediaUtils.offsetY, MediaUtils.ratioX, MediaUtils.ratioY, output);
			// Makes the new file visible to gallery apps as video/mp4 once cropVideo has returned.
			MediaScannerConnection.scanFile(TOTAL_VideoCroppingActivity.this, new String[] { output }, new String[] { "video/mp4" }, null);
			Log.e("input = ", videoPath);
			Log.e("output = ", output);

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
			progressDialog = new ProgressDialog(TOTAL_VideoCroppingActivity.this);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		}
	}

	/**
	 * Routes taps on the play image to togglePlayback. The btnMute case repeats the crop button's
	 * steps: getCroppedImage, then CropVideoTask.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnMute:
			cropImageView.getCroppedImage();
			new CropVideoTask().execute();
			break;
		case R.id.btnvideoPlay:
			togglePlayback();
			break;

		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		handler.removeCallbacks(progressUpdater);

	}

	/**
	 * The seek bar's max is the duration in milliseconds, so its progress is a valid seekTo
	 * target. The updater resumes 100 ms later.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		handler.removeCallbacks(progressUpdater);
		vvVideoView.seekTo(seekVideo.getProgress());
		scheduleProgressUpdate();
	}

	/**
	 * Sets the progress and max from the VideoView each tick, then reposts itself after 100 ms, so
	 * it runs until it is removed.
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
	 * Pausing only changes the icon; the updater stays posted.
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
	 public boolean onCreateOptionsMenu(Menu menu) {
	  getMenuInflater().inflate(R.menu.total_menu_main, menu);
	  return true;
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

	  switch (item.getItemId()) {

	   // Returns to the main activity, clearing the activities above it, and closes this screen.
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
	    // Stops the self-reposting updater so that it does not outlive the activity's views.
	    handler.removeCallbacks(progressUpdater);
	    super.onDestroy();
	}
	@Override
	public void onBackPressed() {
	    startAppAd.onBackPressed();
	    super.onBackPressed();
	}

}
