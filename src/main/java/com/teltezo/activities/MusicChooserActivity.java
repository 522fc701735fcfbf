/*
 * Shows a song-picking screen. It reads a theme index from the "VALUES" preferences (key "THEME",
 * default 0) and applies it before super.onCreate. It then gives the toolbar the up affordance and
 * attaches a ChooserAdapter to the list.
 */
package com.teltezo.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;

public class MusicChooserActivity extends AppCompatActivity {
    private ListView songList;
    private Context context;
    private ChooserAdapter adapter;
    private SharedPreferences preferences;
    private int backgroundColor = 0xFFFFFF;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musicchooser);
        setupToolbarAndList();
        loadSongs();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed to suppress the exit animation for this finish.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Implement the theme
    public void applyTheme() {
        preferences = context.getSharedPreferences("VALUES", MODE_PRIVATE);
        // Retrieve theme index from SharedPreferences (if exists; default index is 0)
        int selectedThemeIndex = preferences.getInt("THEME", 0);

        /* Apply selected theme to Activity */
        AppUtils.applyTheme(context, selectedThemeIndex);
    }

    private void setupToolbarAndList() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        songList = (ListView) findViewById(R.id.recycler_allSongs);
        adapter = new ChooserAdapter(this);
        songList.setAdapter(adapter);
    }

    private void loadSongs() {

    }
    /**
     * Binds song rows to the list; its constructor builds image display options that all use
     * bg_default_album_art and Bitmap.Config.RGB_565.
     */
    public class ChooserAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context = null;
        private DisplayImageOptions displayOptions;
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public ChooserAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

            this.displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.bg_default_album_art)
                    .showImageForEmptyUri(R.drawable.bg_default_album_art)
                    .showImageOnFail(R.drawable.bg_default_album_art)
                    .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView;
        }

    }
}
