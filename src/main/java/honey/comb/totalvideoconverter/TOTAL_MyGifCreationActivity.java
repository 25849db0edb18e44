/*
 * Lists the app's saved GIF files in a three-column grid and lets the user preview, delete or
 * share each one. onCreate calls loadGifs, which shows an empty-state panel or builds a GifAdapter
 * over the GIF paths found in the app's folder on external storage. GifAdapter's row holders carry
 * click listeners: the thumbnail opens a preview dialog, and the options button opens a popup
 * whose Delete and Share entries remove the file and rebuild the adapter, or send the file through
 * a FileProvider URI. The StartAppAd field receives the activity's pause, resume and back events.
 */
package honey.comb.totalvideoconverter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.Glide;
import unnamed.OptionsPopup;
import unnamed.PopupItem;
import unnamed.FileUtils;
import unnamed.StorageUtils;

public class TOTAL_MyGifCreationActivity extends AppCompatActivity {
    public LinearLayout bannerLayout, noVideoLayout;
    public RecyclerView recyclerView;
    public static boolean itemClicked;
    /**
     * Built during field initialisation with the activity as its context; onPause, onResume and
     * onBackPressed forward their events to it.
     */
    public StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Chooses between the empty panel and the grid, then fills the grid from a direct listing of
     * the app-named folder rather than from the StorageUtils result.
     */
    public void loadGifs() {
        noVideoLayout = findViewById(R.id.linNoVideo);
        recyclerView = findViewById(R.id.lstfavouriteVideo);


        // Only the emptiness check comes from StorageUtils; the grid's contents come from the
        // directory walk below, so the two can differ in count and order.
        if (StorageUtils.getGifPaths(getResources().getString(R.string.app_name)).size() == 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noVideoLayout.setVisibility(View.GONE);
            ArrayList<String> paths = new ArrayList<>();
            // The folder is the application name read from resources, directly under the external
            // storage root.
            File dir = new File(Environment.getExternalStorageDirectory(), "/" + getResources().getString(R.string.app_name));
            File[] entries = dir.listFiles();
            // listFiles returns null when the folder is missing or unreadable; paths then stays
            // empty and an empty grid is shown with the panel hidden.
            if (entries != null) {
                for (int i = 0; i < entries.length; i++) {
                    if (entries[i].isFile()) {
                        Log.e("File ", entries[i].getName());
                        // only .gif files larger than 1 KB are listed
                        if (entries[i].getName().contains(".gif")) {
                            File file = new File(entries[i].getPath());
                            long length = file.length();
                            if (length > 1024) {
                                paths.add(entries[i].getPath());
                                Log.e("path", entries[i].getPath());
                            }
                        }
                    } else if (entries[i].isDirectory()) {
                        Log.e("Directory ", entries[i].getName());
                    }
                }
                // listFiles gives no guaranteed order, so this only reverses whatever order the
                // platform returned, not a sort by date or name.
                Collections.reverse(paths);
            }

            recyclerView.setHasFixedSize(true);
            // Vertical grid with three columns; setHasFixedSize above tells RecyclerView that
            // adapter changes do not resize the view itself.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3, LinearLayoutManager.VERTICAL, false));
            // The adapter keeps this list object as its own and does not copy it.
            GifAdapter adapter = new GifAdapter(this, paths);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns true only when an active network exists and is connected or connecting;
     * getActiveNetworkInfo gives null with no default network, which yields false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            isAvailable = true;
        }
        return isAvailable;
    }
    @Override
    public void onBackPressed() {
        // The ad object gets the back event before super.onBackPressed finishes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.total_activity_my_gif_list);
        // loadGifs runs right after setContentView because it looks up views from that layout.
        loadGifs();
        bannerLayout = findViewById(R.id.baannnerbottom);

        // Connectivity is checked once at creation, so the banner does not change later if the
        // network state changes.
        if (isNetworkAvailable()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // The theme must supply an action bar, because getSupportActionBar is dereferenced with no
        // null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so the ad hook runs for it too.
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
     * Inner class, so it reaches the activity's resources, recyclerView and views; it binds each
     * path to a row with its thumbnail, name and size.
     */
    public class GifAdapter extends RecyclerView.Adapter<GifViewHolder> {
        public Context context;
        public OptionsPopup optionsPopup;
        public ArrayList<String> paths;

        public GifAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
        }

        @Override
        public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.total_my_image_item_row, parent, false);
            GifViewHolder gifViewHolder = new GifViewHolder(itemView);
            // Listeners are attached once per holder at creation, not per bind, so each one reads
            // the holder's current adapter position when clicked.
            gifViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = gifViewHolder.getAdapterPosition();
                    itemClicked = true;
                    // The preview looks up the path in a fresh StorageUtils.getGifPaths list at
                    // the adapter position, not in this adapter's paths list.
                    String path = StorageUtils.getGifPaths(getResources().getString(R.string.app_name)).get(position);
                    AlertDialog.Builder builder = new AlertDialog.Builder(TOTAL_MyGifCreationActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.total_dialog_show_img, null);
                    dialogView.setBackgroundResource(android.R.color.transparent);
                    builder.setView(dialogView);
                    Dialog dialog = builder.create();
                    ImageView photofull = dialogView.findViewById(R.id.image);
                    // DrawableImageViewTarget puts whatever Drawable Glide decodes, including an
                    // animated GIF drawable, into the dialog's ImageView; Glide is bound to the
                    // application context, not to the dialog.
                    DrawableImageViewTarget imageViewTarget = new DrawableImageViewTarget(photofull);
                    Glide.with(getApplicationContext())
                            .load(path)
                            .into(imageViewTarget);
                    dialog.show();
                }
            });

            gifViewHolder.optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These static setters change the defaults for every OptionsPopup; the
                    // instance colours set below apply to this popup.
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
                            // Items are told apart by title, so the strings here must match those
                            // given to the PopupItem constructors.
                            String option = menuItem.getTitle();
                            if (option.equals("Delete")) {
                                // Position is captured when Delete is chosen, before the
                                // confirmation dialog, and the Yes handler uses that captured
                                // value.
                                final int position = gifViewHolder.getAdapterPosition();
                                System.out.println("DDD-");

                                AlertDialog.Builder builder = new AlertDialog.Builder(TOTAL_MyGifCreationActivity.this);
                                builder.setMessage("Are you sure to delete ?.");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // The file to delete is found in a fresh
                                        // StorageUtils.getGifPaths list at the captured position;
                                        // nothing is deleted when the file no longer exists.
                                        String path = StorageUtils.getGifPaths(getResources().getString(R.string.app_name)).get(position);
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }

                                        // A new adapter over StorageUtils.getGifPaths replaces
                                        // this one, so after a delete the grid shows that list,
                                        // not the filtered, reversed one from loadGifs, and the
                                        // empty panel is not toggled.
                                        recyclerView = findViewById(R.id.lstfavouriteVideo);
                                        GifAdapter adapter = new GifAdapter(TOTAL_MyGifCreationActivity.this, StorageUtils.getGifPaths(getResources().getString(R.string.app_name)));
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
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

                                final int position = gifViewHolder.getAdapterPosition();
                                // The authority must match a FileProvider declared as package name
                                // plus ".provider"; the file comes from this adapter's own paths
                                // list.
                                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", new File(paths.get(position)));
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/gif");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_TITLE, "GIF");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                // The chooser is started through the adapter's context, which
                                // loadGifs passes as the activity.
                                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)));

                            }
                        }
                    });
                }
            });
            return gifViewHolder;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return paths != null ? paths.size() : 0;
        }

        @Override
        public void onBindViewHolder(GifViewHolder holder, int position) {
            String path = paths.get(position);
            // The app name plus "/" and the ".gif" suffix are handed to FileUtils.getDisplayName
            // to build the label.
            String name = FileUtils.getDisplayName(path, getResources().getString(R.string.app_name) + "/", ".gif");
            Glide.with(context).load(path).into(holder.thumbnail);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.VISIBLE);
            File file = new File(path);
            long length = file.length();
            // Integer division gives whole kilobytes; above 1024 KB it divides again for
            // megabytes. Example: 3,500,000 bytes gives 3417 KB, which is over 1024, so the label
            // is 3MB; 500,000 bytes gives 488KB; exactly 1024 KB stays "1024KB".
            length = length / 1024;
            int size = (int) length;
            if (size > 1024) {
                length = length / 1024;

                holder.sizeText.setText((int) length + "MB");
            } else {
                holder.sizeText.setText(size + "KB");
            }
            holder.videoIcon.setVisibility(View.GONE);
            holder.nameText.setText(name);
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail, videoIcon;
        public TextView sizeText, nameText;
        public LinearLayout optionLayout;


        /**
         * Finds the row's child views once so binding does not search the layout again; the ids
         * must exist in total_my_image_item_row.
         */
        public GifViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ImageView);
            videoIcon = itemView.findViewById(R.id.video);
            optionLayout = itemView.findViewById(R.id.option);
            sizeText = itemView.findViewById(R.id.txtSize);
            nameText = itemView.findViewById(R.id.txtName);
        }

        @Override
        public void onClick(View view) {

        }
    }
}
