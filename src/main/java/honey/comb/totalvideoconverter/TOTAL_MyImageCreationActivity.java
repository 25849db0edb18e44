/*
 * Shows the app's saved images in a three-column grid with preview, delete and share actions.
 * onCreate calls loadImages, which either reveals the empty-state panel or gives an ImageAdapter
 * the list from StorageUtils.getImagePaths. The adapter owns that list: row listeners read paths
 * from it by adapter position, and a confirmed delete removes the file, drops the entry, asks the
 * media scanner to rescan the path and rebinds every row. Share sends the file through a
 * FileProvider URI, and the StartAppAd field receives the activity's pause, resume and back
 * events.
 */
package honey.comb.totalvideoconverter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import unnamed.MediaUtils;
import unnamed.OptionsPopup;
import unnamed.PopupItem;
import unnamed.FileUtils;
import unnamed.StorageUtils;

public class TOTAL_MyImageCreationActivity extends AppCompatActivity {
    public LinearLayout bannerLayout;
    public LinearLayout noVideoLayout;
    public RecyclerView recyclerView;
    /**
     * Created with the activity during field initialisation; the lifecycle overrides below forward
     * their events to it.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    /**
     * StorageUtils.getImagePaths is called twice, once for the emptiness check and once for the
     * adapter's list, so the folder is scanned both times.
     */
    public void loadImages() {
        noVideoLayout = findViewById(R.id.linNoVideo);
        recyclerView = findViewById(R.id.recyclerview_img);

        if (StorageUtils.getImagePaths(getResources().getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setHasFixedSize(true);
            // Vertical grid of three columns, the same layout the GIF list uses.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
            // The adapter holds this list directly, so the removals made in its delete handler
            // change this same list.
            ImageAdapter adapter = new ImageAdapter(this,
                    StorageUtils.getImagePaths(getResources().getString(R.string.app_name)));
            recyclerView.setAdapter(adapter);

            adapter.notifyDataSetChanged();
        }

    }

    /**
     * True only for an active network that is connected or connecting; a null NetworkInfo means no
     * default network and gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    @Override
    public void onBackPressed() {
        // The ad receives the back event before super.onBackPressed closes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_my_image_list);
        // Must follow setContentView, since loadImages looks up views in that layout.
        loadImages();
        bannerLayout = findViewById(R.id.baannnerbottom);
        // Connectivity is read once, so the bottom banner keeps this visibility for the activity's
        // life.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }
        // Needs a theme with an action bar, since getSupportActionBar is used without a null
        // check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow reuses onBackPressed so the ad hook runs on that path too.
        if (id == android.R.id.home) {
            onBackPressed();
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
     * Inner adapter: it reaches the activity's resources and layout inflater, and its paths list
     * is the one it changes on delete.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        public List<String> paths;
        public OptionsPopup optionsPopup;
        public Context context;

        /**
         * Takes an ArrayList but stores it as a List; the caller's list is kept, not copied.
         */
        public ImageAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.total_my_image_item_row, parent, false);
            ImageViewHolder imageViewHolder = new ImageViewHolder(itemView);
            // Listeners are set once per holder and read getAdapterPosition at click time, so a
            // recycled row uses its current position.
            imageViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = imageViewHolder.getAdapterPosition();
                    // The dialog is built on the adapter's context, which loadImages passes as the
                    // activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.total_dialog_show_img, null);
                    dialogView.setBackgroundResource(android.R.color.transparent);
                    builder.setView(dialogView);
                    Dialog dialog = builder.create();
                    ImageView photofull = dialogView.findViewById(R.id.image);
                    // Unlike the GIF screen, the preview path comes from this adapter's own list.
                    Glide.with(context)
                            .load(paths.get(position))
                            .into(photofull);
                    dialog.show();
                }
            });

            imageViewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Static calls set the defaults for every OptionsPopup; the instance colour
                    // calls below affect only this popup.
                    OptionsPopup.setDefaultBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                    OptionsPopup.setDefaultTextColor(Color.BLACK);
                    PopupItem deleteItem = new PopupItem(2, "Delete", R.drawable.total_delete);
                    PopupItem shareItem = new PopupItem(1, "Share", R.drawable.total_share);
                    shareItem.setSelected(false);
                    deleteItem.setSelected(false);

                    optionsPopup = new OptionsPopup(getApplicationContext(), 1);
                    optionsPopup.setBackgroundColorRes(R.color.white);
                    optionsPopup.setTextColorRes(R.color.black);
                    optionsPopup.addItems(deleteItem, shareItem);
                    optionsPopup.setHighlightColor(Color.YELLOW);
                    optionsPopup.show(view);
                    optionsPopup.setOnItemClickListener(new OptionsPopup.OnItemClickListener() {
                        @Override
                        public void onItemClick(PopupItem menuItem) {
                            // Dispatch is by title string, which must match the titles given to
                            // the two PopupItem objects.
                            String option = menuItem.getTitle();
                            if (option.equals("Delete")) {

                                // Position is fixed when Delete is picked; the Yes handler reads
                                // the list at that index, so the list must not change between the
                                // popup and the confirmation.
                                final int position = imageViewHolder.getAdapterPosition();
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage("Are you sure to delete ?.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        String path = paths.get(position);
                                        File file = new File(path);
                                        if (!file.exists() || file.delete()) {
                                            // The entry is removed from the list only once the file
                                            // is gone from disk, and remove(Object) drops just the
                                            // first equal path.
                                            paths.remove(path);
                                        }

                                        // Asks the media scanner to rescan the deleted path so
                                        // other apps' media listings can catch up; the completion
                                        // callback does nothing.
                                        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                            @Override
                                            public void onScanCompleted(String path, Uri uri) {

                                            }
                                        });

                                        // Rebinds every row rather than signalling a single
                                        // removal, so no removal animation plays.
                                        notifyDataSetChanged();

                                        // The toast checks the folder on disk through
                                        // StorageUtils.getImagePaths, not the adapter's list. The empty panel from loadImages
                                        // is not shown again here.
                                        if (StorageUtils.getImagePaths(getResources().getString(R.string.app_name)).size() == 0) {
                                            Toast.makeText(context, "No Image Found..", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog alert = builder.create();
                                alert.show();

                            } else if (option.equals("Share")) {

                                // Share reads the current position at selection time and needs the
                                // manifest's FileProvider authority to be the package name plus
                                // ".provider".
                                final int position = imageViewHolder.getAdapterPosition();
                                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(paths.get(position)));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/*");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Image");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "Image");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // NEW_DOCUMENT lets the target open as a separate document task;
                                // the chooser title comes from the share string resource.
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));

                            }
                        }

                    });
                }
            });
            return imageViewHolder;
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows.
            return paths != null ? paths.size() : 0;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Glide loads the file path straight into the row thumbnail; rows reuse the GIF
            // screen's item layout but set no size text.
            Glide.with(context).load(paths.get(position)).into(holder.thumbnail);
            holder.nameText.setVisibility(View.VISIBLE);
            holder.videoIcon.setVisibility(View.GONE);
            // The label is built by FileUtils.getDisplayName from MediaUtils.imageFolder plus "/"
            // and the ".jpg" suffix, not from the app name the folder scan uses.
            String name = FileUtils.getDisplayName(paths.get(position), MediaUtils.imageFolder + "/", ".jpg");
            Log.e("name", name);
            holder.nameText.setText(name);
        }
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail, videoIcon;
        public TextView nameText;
        public LinearLayout optionLayout;

        /**
         * Looks up the row's child views once; the layout's size TextView is never fetched, which
         * is why bind sets no size here.
         */
        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ImageView);
            videoIcon = itemView.findViewById(R.id.video);
            optionLayout = itemView.findViewById(R.id.option);
            nameText = itemView.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
