/*
 * Shows a grid of twelve editing tool names and opens the video list for the one tapped. setupGrid
 * fills the grid from getCategoryNames through CategoryAdapter. A tap shows an interstitial ad
 * and, once it is hidden or fails to display, starts TOTAL_AllVideoActivity with the tapped index
 * as the "position" extra. The order of the names must match the switch cases in
 * TOTAL_AllVideoActivity that map an index to a tool, and this screen stays open, so backing out
 * of the video list returns here.
 */
package honey.comb.totalvideoconverter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;

public class TOTAL_CategoryActivity extends AppCompatActivity {

    public LinearLayout bannerLayout;

    public StartAppAd ad = new StartAppAd(this);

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
        setContentView(R.layout.total_activity_edit_item);

        // The bottom banner is shown only if a network was available when the screen was created.
        bannerLayout = findViewById(R.id.baannnerbottom);

        if (isNetworkConnected()) {
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            bannerLayout.setVisibility(View.GONE);

        }


        setupGrid();
    }

    public GridView gridView;

    /**
     * Index order here is the contract with TOTAL_AllVideoActivity's switch: for example index 1,
     * "Cut Video", opens the trimming screen, and index 8, "Video to Audio Mix", opens the
     * audio-plus-video screen.
     */
    public ArrayList<String> getCategoryNames()
    {
        ArrayList<String> items=new ArrayList<>();

        items.add("Crop Video");
        items.add("Cut Video");
        items.add("Slow Video");
        items.add("Fast Video");
        items.add("Gif Video");
        items.add("Mute Video");
        items.add("Resize Video");
        items.add("Video to Audio");
        items.add("Video to Audio Mix");
        items.add("Video to Image");
        items.add("Video to Imageseries");
        items.add("Video to Rotate");
        return items;
    }

    public void setupGrid()
    {
        gridView=findViewById(R.id.gridEditItem);

        CategoryAdapter adapter=new CategoryAdapter(this, getCategoryNames());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // adHidden and adNotDisplayed both start the video list, so a tap leads there
                // whether or not the ad appears; position is final so the listener can capture it.
                ad.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        Intent i = new Intent(TOTAL_CategoryActivity.this, TOTAL_AllVideoActivity.class);
                        i.putExtra("position", position);
                        startActivity(i);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        Intent i = new Intent(TOTAL_CategoryActivity.this, TOTAL_AllVideoActivity.class);
                        i.putExtra("position", position);
                        startActivity(i);
                    }
                });
            }
        });


    }

    public class CategoryAdapter extends BaseAdapter
    {
        public Context context;
        public LayoutInflater inflater=null;
        public ArrayList<String> items;
        public CategoryAdapter(Activity activity,ArrayList<String> items)
        {
            this.items=items;
            this.context=activity;
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index itself, not the name string.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and sets its label from the name at index i; the holder
            // only carries the text view for that call.
            ItemHolder itemHolder=new ItemHolder();
            view=inflater.inflate(R.layout.total_list_edititem,null);
            itemHolder.textView=view.findViewById(R.id.textView1);
            itemHolder.textView.setText(items.get(i));
            return view;
        }
        public class ItemHolder
        {
            public TextView textView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the ad object, as TOTAL_AllVideoActivity does.
        ad.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ad.onPause();
    }

    @Override
    public void onBackPressed() {
        ad.onBackPressed();
        super.onBackPressed();
    }
}
