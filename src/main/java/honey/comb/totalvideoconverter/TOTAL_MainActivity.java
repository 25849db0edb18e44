/*
 * Runs the app's home screen. It sets up a full-screen layout, starts the ad SDK, shows the bottom
 * banner area only when a network is up, asks for storage permissions and passes the bundled
 * ffmpeg asset to MediaUtils.extractFiles. All five image buttons use this activity as their click
 * listener, and onClick sends each one to another activity. The gallery, GIF and audio screens
 * open only after an interstitial ad is hidden or fails to show, while the video and image screens
 * open at once. The single startAppAd instance receives pause, resume and back events from the
 * matching lifecycle methods.
 */
package honey.comb.totalvideoconverter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.io.IOException;
import java.io.InputStream;

import unnamed.MediaUtils;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;

public class TOTAL_MainActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayout bannerLayout;
    public ImageView galleryButton, videoButton,audioButton,gifButton,imagesButton;
    /**
     * One ad object for this activity; onPause, onResume and the exiting back press forward to it.
     */
    public StartAppAd startAppAd = new StartAppAd(this);
    /**
     * The single entry is both the asset name opened in onCreate and the name list given to
     * MediaUtils.extractFiles.
     */
    public String[] ffmpegFiles = new String[]{"ffmpeg"};



    /**
     * True only when an active network is connected or connecting; getActiveNetworkInfo returns
     * null when there is no default network, and that counts as offline.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }




    /**
     * Custom check for read/write permissions supporting MNC and prior android versions.
     */
    public final void requestStoragePermissionIfNeeded() {
        // Asks only when the device runs an API level above LOLLIPOP and at least one of the two
        // storage permissions is missing; otherwise it does nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && !hasStoragePermissions())
            requestStoragePermissions();
    }

    /**
     * Checks for access to the Read/Write storage permissions.
     */
    public final boolean hasStoragePermissions() {
        int hasWriteStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Write and read must both be granted; if either is missing the result is false and a
        // request follows.
        return hasWriteStorage == PackageManager.PERMISSION_GRANTED
                && hasReadStorage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the storage runtime permissions.
     */
    public final void requestStoragePermissions() {
        String[] permissions = new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // onRequestPermissionsResult matches request code 1 to report the outcome.
        ActivityCompat.requestPermissions(this, permissions, 1);

    }

    /**
     * Initialize the Views
     */
    public void initViews() {
        // Must run after setContentView, because the ids are looked up in the inflated layout;
        // every button routes to this activity's onClick.
        galleryButton = findViewById(R.id.btnOpenGallery);
        videoButton = findViewById(R.id.btnOpenVideo1);
        audioButton = findViewById(R.id.btnAudio);
        gifButton=findViewById(R.id.btnOpenGIF);
        imagesButton=findViewById(R.id.btnImages);
        gifButton.setOnClickListener(this);
        imagesButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
    }

    /**
     * Respond to permission approval/denial
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Results come in the order requested, write then read, and the granted toast
                // needs both.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this,  "Permission Granted.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this,  "Permission Denied.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
    /**
     * Set by the first back press and not cleared in this class, so every press after the first
     * exits the screen.
     */
    public boolean backPressedOnce = false;

    public void onBackPressed() {
        // The first press only warns and sets the flag; the screen stays open.
        if (!backPressedOnce) {
            Toast.makeText(this, "Please click BACK again to exit",

                    Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
        } else {

            // The second press leaves through the normal back handling, then tells the ad object.
            super.onBackPressed();
            startAppAd.onBackPressed();
        }
    }


    @Override
    public void onClick(View view) {

        // Each case opens the screen tied to the tapped button; any other id does nothing.
        switch (view.getId()) {


            case R.id.btnOpenVideo1:

                Intent intent1 = new Intent(this, TOTAL_MyVideoCreationActivity.class);
                startActivity(intent1);
                break;

            case R.id.btnOpenGallery:

                // The next screen opens from adHidden or adNotDisplayed, so it appears whether the
                // ad was closed or could not be shown; adDisplayed and adClicked do nothing.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        // Inside the anonymous listener, this refers to the listener rather than
                        // the activity, so the application context builds the intent.
                        Intent intent2 = new Intent(getApplicationContext(), TOTAL_CategoryActivity.class);
                        startActivity(intent2);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent2 = new Intent(getApplicationContext(), TOTAL_CategoryActivity.class);
                        startActivity(intent2);
                    }
                });

                break;



            case R.id.btnOpenGIF:
                // Same pattern as the gallery button: the GIF screen opens once the ad is closed
                // or fails to display.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent3 = new Intent(getApplicationContext(), TOTAL_MyGifCreationActivity.class);
                        startActivity(intent3);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent3 = new Intent(getApplicationContext(), TOTAL_MyGifCreationActivity.class);
                        startActivity(intent3);
                    }
                });

                break;

            case R.id.btnImages:
                // Opens directly with no ad, like the video button.
                Intent intent6=new Intent(getApplicationContext(), TOTAL_MyImageCreationActivity.class);
                startActivity(intent6);
                break;


            case R.id.btnAudio:

                // Same ad-then-open pattern, leading to the audio list screen.
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent intent4 = new Intent(getApplicationContext(), TOTAL_MyAudioCreationActivity.class);
                        startActivity(intent4);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent intent4 = new Intent(getApplicationContext(), TOTAL_MyAudioCreationActivity.class);
                        startActivity(intent4);
                    }
                });

                break;

        }
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call and
        // the full-screen flags come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.total_activity_main);
        getDelegate().applyDayNight();

        // Initialises the ad SDK before the click handlers can ask startAppAd to show an ad.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        bannerLayout = findViewById(R.id.baannnerbottom);

        // The banner area is hidden when offline and visible otherwise; the check runs only once,
        // at creation.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);

        }

        // The permission prompt is asynchronous, so initViews and the asset extraction run before
        // the user answers.
        requestStoragePermissionIfNeeded();
        initViews();

        InputStream ffmpegInput;
        try {
            // AssetManager.open throws IOException when the asset is missing; that error, or any
            // IOException from extraction, is logged and the activity starts anyway.
            ffmpegInput = getAssets().open(ffmpegFiles[0]);
            MediaUtils.extractFiles(ffmpegFiles, ffmpegInput);


        } catch (IOException e) {
            MediaUtils.logError(e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Lifecycle events reach the ad object after the framework's own handling, here and in
        // onResume.
        startAppAd.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAppAd.onResume();
    }


}
