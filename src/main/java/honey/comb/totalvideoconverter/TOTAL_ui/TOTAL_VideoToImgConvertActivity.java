/*
 * Plays a video from the launching Intent and saves the frame at the current playback position as
 * an image. A capture click records the VideoView position in milliseconds; captureSnapshot then
 * pulls that frame with MediaMetadataRetriever, shows it full screen in a dialog for one second
 * and passes it to MediaUtils.saveBitmap. A Handler reposts a Runnable every 100 ms to keep the
 * SeekBar and time label in step with playback. A StartApp banner is shown only when a network is
 * connected at creation, and the StartAppAd object receives the back, pause and resume events.
 */
package honey.comb.totalvideoconverter.TOTAL_ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import honey.comb.totalvideoconverter.R;
import honey.comb.totalvideoconverter.TOTAL_MainActivity;

import java.io.IOException;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ButtonEffect;
import unnamed.MediaUtils;

/**
 * Video2Image Activity
 */
public class TOTAL_VideoToImgConvertActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	public VideoView videoView;
	public ImageView playButton;
	public SeekBar seekBar;
	public TextView durationText;
	public String videoPath;
	public Button captureButton;
	public EditText secondEdit;
	public LinearLayout bannerLayout;
	public String seconds;
	/**
	 * Playback position in milliseconds at the last capture click; captureSnapshot reads this
	 * field rather than querying the view.
	 */
	public int capturePosition;
	/**
	 * Built with this activity as its context during construction; the lifecycle overrides below
	 * forward events to it.
	 */
	public StartAppAd startAppAd = new StartAppAd(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total_activity_image);
		// StartApp banner
		bannerLayout = findViewById(R.id.baannnerbottom);
		// Checked once in onCreate, so the banner does not appear or hide later when connectivity
		// changes.
		if (isNetworkAvailable()) {
			bannerLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			bannerLayout.setVisibility(LinearLayout.GONE);
		}

		initViews();
	}

	public void readVideoPath() {
		// Requires a string extra under "key"; with no extras at all, getExtras returns null and
		// this throws.
		videoPath = getIntent().getExtras().getString("key");
	}

	public void initViews() {
		videoView = findViewById(R.id.vvVideoView );
		playButton = findViewById(R.id.btnvideoPlay);
		seekBar = findViewById(R.id.seekVideo );
		durationText =findViewById(R.id.txtDuration);
		captureButton = findViewById(R.id.btnMute);
		secondEdit = findViewById(R.id.edtSecond);

		seekBar.setOnSeekBarChangeListener(this);
		playButton.setOnClickListener(this);
		
		readVideoPath();
		Uri videoUri = Uri.parse(videoPath);
		videoView.setVideoURI(videoUri);
		// The seconds box is hidden on this screen; captures use the playback position instead.
		secondEdit.setVisibility(View.GONE);
		final ButtonEffect effect = ButtonEffect.attachTo(captureButton);
		effect.setScale(0.89f);
		effect.setOnClickListener(new View.OnClickListener() {
							public void onClick(View btnConvert) {
							
								seconds = secondEdit.getText().toString();
								// Must be stored before captureSnapshot, which converts it to the
								// frame time.
								capturePosition = videoView.getCurrentPosition();
									captureSnapshot();
								
								}
							}
					);
		}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable; a network that is still
		// connecting counts as available.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public final void  startPlayback() {
			videoView.start();
			scheduleProgressUpdate();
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
	
	/**
	 * Runs wholly on the UI thread, so frame decoding and the bitmap save both finish before it
	 * returns.
	 */
	public void captureSnapshot()
	{   
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(getApplicationContext(), Uri.parse(videoPath));
		// frame time is in microseconds
		Bitmap frame = retriever.getFrameAtTime((capturePosition*1000L));  
		try {
			// Released once the frame is taken; release declares IOException, which is only
			// printed.
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // Null means no frame was decoded, which gets the failure toast and no dialog.
        if(frame!=null)
        {
        	final Dialog customDialog = new Dialog(this);
        	customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        	customDialog.setContentView(R.layout.total_dialog_snapshot);
        	customDialog.setCancelable(false);
        	Window window = customDialog.getWindow();
        	window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        	// Full-size window without the dim layer, so the snapshot covers the screen.
        	window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        	ImageView snapshotImage = customDialog.findViewById(R.id.imgSnapshot);
        	snapshotImage.setImageBitmap(frame);
        	customDialog.show();
            // Saved after the dialog is shown; a null return from saveBitmap is treated as
            // failure.
            String saved = MediaUtils.saveBitmap(this,frame);
            Toast.makeText(this, saved != null ? "Captured Snapshot" : "Something may be Wrong...", Toast.LENGTH_LONG).show();
            Handler handler = new Handler();
		    // Closes the non-cancellable dialog after 1000 ms, whether or not the save succeeded.
		    handler.postDelayed(new Runnable() {
				public void run(){
					customDialog.dismiss();
			    }
			}, 1000);
        }
        else
        {
            Toast.makeText(this, "Something may be Wrong...", Toast.LENGTH_LONG).show();
        }
	
	}

	public final void scheduleProgressUpdate() {
		handler.postDelayed(progressUpdater, 100);
	}

	/**
	 * Progress and max both come in milliseconds; the Runnable reposts itself every 100 ms until
	 * removed.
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

	public void onStartTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
	}

	/**
	 * Seeks to the dropped position in milliseconds, then restarts polling; removing first keeps a
	 * single update chain.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		handler.removeCallbacks(progressUpdater);
		videoView.seekTo(this.seekBar.getProgress());
		scheduleProgressUpdate();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}
	
	@Override
	public void onBackPressed() {
		// The ad object gets the back event before the activity handles it.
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
		// Stops the self-reposting progress Runnable so it no longer touches the views once the
		// activity is gone.
		handler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnvideoPlay:   
			togglePlayback();  
			break;
		// Same capture as the ButtonEffect listener.
		case R.id.btnMute: 			  
								 capturePosition = videoView.getCurrentPosition();
								  	captureSnapshot();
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
