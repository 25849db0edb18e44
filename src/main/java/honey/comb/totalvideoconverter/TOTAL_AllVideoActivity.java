/*
 * Lists the videos the media store reports on external storage and hands the one the user taps to
 * an editing screen. onCreate looks up the views, then loads the list at once or after the storage
 * read permission is granted. loadVideos fills a RecyclerView through VideoAdapter and keeps the
 * query cursor in a field. A tap reads the file path back from that cursor at the tapped row, and
 * the "position" extra chosen on the category screen picks which editing activity gets it under
 * the "key" extra. Three tools open only after an interstitial ad is hidden or fails to show, and
 * the ad object follows the activity's resume, pause and back events.
 */
package honey.comb.totalvideoconverter;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_AudioPlusVideoActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoCroppingActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoFastMotionActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoMuttingActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoResizeActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoRotationActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoSlowMotionActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoToAudioConvertActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoToGifConvertActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoToImageSeriesActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoToImgConvertActivity;
import honey.comb.totalvideoconverter.TOTAL_ui.TOTAL_VideoTrimmingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import unnamed.VideoItem;

public class TOTAL_AllVideoActivity extends AppCompatActivity {

    /**
     * List of videos; initListView must look it up before loadVideos touches it.
     */
    public RecyclerView lv;
    public LinearLayout noVideoLayout;
    /**
     * Query result kept after loadVideos returns, because item clicks read the path from it by row
     * number; null until loadVideos runs.
     */
    public Cursor cursor;

    public LinearLayout bannerLayout;

    /**
     * Interstitial ad shared by the click handlers; onResume, onPause and onBackPressed forward
     * their events to it.
     */
    public StartAppAd ad = new StartAppAd(this);

    /**
     * True only when the system reports an active network that is connected or connecting; no
     * active network info gives false. Used only to decide whether the bottom banner area is
     * shown.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_video_list);
        // The list and the empty-state layout must both be found before loadVideos runs below,
        // because it sets their visibility.
        initListView();

        noVideoLayout = findViewById(R.id.linNoVideo);

        // Before API 23 storage permission is granted at install, so videos load at once. From 23
        // on, loading waits for onRequestPermissionsResult when permission is missing, and request
        // code 5 must match the check there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                loadVideos();
            }else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        } else {
            loadVideos();
        }

        // The banner is shown only when a network was available at creation; it is not checked
        // again later.
        bannerLayout = findViewById(R.id.baannnerbottom);

        if (isNetworkConnected()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Only request code 5 is handled. On denial the permission is requested again while the
     * system may still ask the user, so the list loads only after it is granted.
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode==5){
            if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
            {
                loadVideos();
            }
            else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED
                    && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            }
        }
    }

    /**
     * Queries the external video table for id, path, title, duration and size, turns each row into
     * a VideoItem, and shows either the list or the empty-state layout. Each row becomes exactly
     * one item in cursor order, which lets the click handler treat the adapter position as the
     * cursor row.
     */
    public void loadVideos() {
        String[]proj = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE
        };

        // managedQuery ties the cursor to this activity's lifecycle; no selection or sort order is
        // given, so rows come in the provider's default order.
        cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        ArrayList<VideoItem> items=new ArrayList<VideoItem>();
        if(cursor.moveToFirst()) {
            do{
                VideoItem obj=new VideoItem();
                // proj indices map to the columns above: 1 path, 2 title, 3 duration, 4 size;
                // index 0, the id, is fetched but not stored.
                obj.setPath(cursor.getString(cursor.getColumnIndexOrThrow(proj[1])));
                obj.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(proj[2])));
                obj.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(proj[3])));
                obj.setSize(cursor.getString(cursor.getColumnIndexOrThrow(proj[4])));
                items.add(obj);
            }while(cursor.moveToNext());
        }

        // With zero rows the empty-state layout replaces the list and no adapter is set.
        if(items.size()>0) {
            noVideoLayout.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setHasFixedSize(true);
            // A new vertical layout manager and adapter are built on every load, so a reload
            // replaces the list rather than adding to it.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
            lv.setLayoutManager(mLayoutManager);
            VideoAdapter adapter = new VideoAdapter(TOTAL_AllVideoActivity.this, items);

            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();

        } else {
            noVideoLayout.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    /**
     * Row view holder. Its own onClick is empty; taps are handled by the listener set in
     * VideoAdapter.onCreateViewHolder.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public ImageView thumbnail;
        public TextView sizeText;
        public TextView titleText;

        public VideoHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.ImageView);
            sizeText = itemView.findViewById(R.id.TextView);
            titleText = itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {

        }
    }



    /**
     * Binds VideoItem entries to rows: a thumbnail loaded from the file path by Glide, a size read
     * from the file on disk, and the item's name.
     */
    public class VideoAdapter extends RecyclerView.Adapter<TOTAL_AllVideoActivity.VideoHolder> {
        public Context context;
        public List<VideoItem> videos;

        public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return (videos != null ? videos.size() : 0);
        }

        @Override
        public void onBindViewHolder(final TOTAL_AllVideoActivity.VideoHolder holder, final int position) {

            Glide.with(context)
                    .load(videos.get(position).path)
                    .into(holder.thumbnail);

            // Size comes from the file itself, not the media store's size column, in whole
            // kilobytes with the remainder dropped. Example: 5,242,880 bytes gives 5120 KB, which
            // is over 1024, so it shows 5120/1024 = "5MB"; exactly 1024 KB still shows "1024KB". A
            // missing file has length 0 and shows "0KB".
            int file_size = (int) (new File(videos.get(position).getPath()).length()/1024);
            if (file_size > 1024) {
                holder.sizeText.setText((file_size / 1024) + "MB");
            } else {
                holder.sizeText.setText(file_size + "KB");
            }
            holder.titleText.setText(videos.get(position).getName());
        }

        @Override
        public TOTAL_AllVideoActivity.VideoHolder onCreateViewHolder(ViewGroup parent,
                                                                     int viewType) {
            // Rows are inflated against the parent without attaching, because RecyclerView adds
            // them itself.
            View itemView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.total_adapter_gallery_video_item, parent, false);
            final TOTAL_AllVideoActivity.VideoHolder holder = new TOTAL_AllVideoActivity.VideoHolder(itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The position is read at tap time, because a holder is reused for different
                    // rows after binding.
                    final int position = holder.getAdapterPosition();
                    // Relies on the list matching the cursor row for row, as built in loadVideos.
                    // If the position is not a valid row, such as NO_POSITION (-1) during a layout
                    // change, the tap does nothing.
                    if(cursor.moveToPosition(position)) {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        final String path = cursor.getString(column_index);

                        Bundle bundle = new Bundle();
                        // Each editing screen reads the chosen file path from the "key" extra.
                        bundle.putString("key", path);

                        // the position chosen on the category screen selects the editing tool
                        switch (getPosition()){
                            // Each case starts its tool and then finishes this screen, so going
                            // back from the tool returns to the screen that opened this one. A
                            // position outside 0 to 11 matches no case and the tap starts nothing.
                            case 0:
                                Intent intent0 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoCroppingActivity.class);
                                intent0.putExtras(bundle);
                                startActivity(intent0);
                                finish();
                                break;
                            case 1:
                                // For this tool, and for cases 4 and 11, the ad is shown first.
                                // adHidden and adNotDisplayed both start the same activity, so the
                                // tool opens whether or not the ad appears, while adDisplayed and
                                // adClicked do nothing.
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public void adHidden(Ad ad) {
                                        Intent intent1 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoTrimmingActivity.class);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                    }

                                    @Override
                                    public void adDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void adClicked(Ad ad) {

                                    }

                                    @Override
                                    public void adNotDisplayed(Ad ad) {
                                        Intent intent1 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoTrimmingActivity.class);
                                        intent1.putExtras(bundle);
                                        startActivity(intent1);
                                        finish();
                                    }
                                });
                                break;
                            case 2:
                                Intent intent2 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoSlowMotionActivity.class);
                                intent2.putExtras(bundle);
                                startActivity(intent2);
                                finish();
                                break;
                            case 3:
                                Intent intent3 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoFastMotionActivity.class);
                                intent3.putExtras(bundle);
                                startActivity(intent3);
                                finish();
                                break;
                            case 4:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public void adHidden(Ad ad) {
                                        Intent intent4 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoToGifConvertActivity.class);
                                        intent4.putExtras(bundle);
                                        startActivity(intent4);
                                        finish();
                                    }

                                    @Override
                                    public void adDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void adClicked(Ad ad) {

                                    }

                                    @Override
                                    public void adNotDisplayed(Ad ad) {
                                        Intent intent4 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoToGifConvertActivity.class);
                                        intent4.putExtras(bundle);
                                        startActivity(intent4);
                                        finish();
                                    }
                                });
                                break;
                            case 5:
                                Intent intent5 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoMuttingActivity.class);
                                intent5.putExtras(bundle);
                                startActivity(intent5);
                                finish();
                                break;
                            case 6:
                                Intent intent6 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoResizeActivity.class);
                                intent6.putExtras(bundle);
                                startActivity(intent6);
                                finish();
                                break;
                            case 7:
                                Intent intent7 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoToAudioConvertActivity.class);
                                intent7.putExtras(bundle);
                                startActivity(intent7);
                                finish();
                                break;
                            case 8:
                                Intent intent8 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_AudioPlusVideoActivity.class);
                                intent8.putExtras(bundle);
                                startActivity(intent8);
                                finish();
                                break;
                            case 9:
                                Intent intent9 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoToImgConvertActivity.class);
                                intent9.putExtras(bundle);
                                startActivity(intent9);
                                finish();
                                break;
                            case 10:
                                Intent intent10 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoToImageSeriesActivity.class);
                                intent10.putExtras(bundle);
                                startActivity(intent10);
                                finish();
                                break;
                            case 11:
                                ad.showAd(new AdDisplayListener() {
                                    @Override
                                    public void adHidden(Ad ad) {
                                        Intent intent11 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoRotationActivity.class);
                                        intent11.putExtras(bundle);
                                        startActivity(intent11);
                                        finish();
                                    }

                                    @Override
                                    public void adDisplayed(Ad ad) {

                                    }

                                    @Override
                                    public void adClicked(Ad ad) {

                                    }

                                    @Override
                                    public void adNotDisplayed(Ad ad) {
                                        Intent intent11 = new Intent(TOTAL_AllVideoActivity.this, TOTAL_VideoRotationActivity.class);
                                        intent11.putExtras(bundle);
                                        startActivity(intent11);
                                        finish();
                                    }
                                });
                                break;
                        }
                    }
                }
            });


            return holder;
        }
    }

    /**
     * Index of the tool picked on the category screen, sent as the "position" extra; it is 0, the
     * cropping tool, when the extra is absent.
     */
    public int getPosition(){
        return getIntent().getIntExtra("position",0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume event to the ad object, as onPause and onBackPressed do for theirs.
        ad.onResume();
    }

    public void initListView(){
        lv= findViewById(R.id.ListView);
    }

    @Override
    public void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override
    public void onBackPressed() {
        // The ad receives the back press first, then the activity handles it normally.
        ad.onBackPressed();
        super.onBackPressed();
    }
}
