/*
 * Shows a two-column grid of albums for the production id passed in the intent extras, narrowed by
 * a toolbar search field, while also running the shared player controls it gets from BaseActivity.
 * onCreate builds the views first, then reads the extras, which starts the first album query.
 * Every BackupStore query reports through both a Realm change listener and a one-shot callback;
 * the callback stores the results in albums, and both redraw the grid while they are the latest.
 * Search text goes through onQueryTextChange, which reloads the full list for blank text and runs
 * a title query otherwise. Clicks on the player controls go
 * to the PlaybackManager singleton, and the shuffle and repeat states are saved through
 * SortPreferences.
 */
package com.teltezo.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.ApplicationPlayer;
import com.teltezo.adapter.AlbumAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.database.BackupStore;
import com.teltezo.manager.EventManager;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.slidinguppanelhelper.SlidingUpPanelLayout;
import com.teltezo.uicomponent.CustomBottomSheet;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Activity that shows a searchable grid of albums for the id passed in the intent extras
 */

public class ListAlbumsActivity extends BaseActivity implements SearchView.OnQueryTextListener,
        View.OnClickListener, EventManager.PlayerEventListener,
        Slider.OnValueChangedListener {

    /**
     * Text last handled by onQueryTextChange, used to skip a query identical to the previous one; it starts null,
     * so the first query always runs.
     */
    private String lastQuery;
    private AlbumAdapter albumAdapter;
    private int defaultColor = 0xFFFFFF;
    /**
     * Filled from the "id" extra; both loadAlbums and searchAlbums limit their queries to this
     * production id.
     */
    private String productionId = "";
    private String albumName = "";
    /**
     * Latest result set from whichever callback fired last; showAlbums passes it to the adapter.
     */
    private RealmResults<SongItem> albums;
    private TextView headerTitle;
    private View toolbarContainer;
    private Toolbar toolbar;
    private RecyclerView gridRecycler;
    private SearchView searchView;
    /**
     * Set to this and used as the Context for preference writes and icon tinting in onClick.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listalbums);
        // The typeface must be created before setupViews, which applies it to headerTitle.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        // setupViews must come before readIntentExtras: that method writes into headerTitle, and
        // loadAlbums fills albumAdapter, and both are created here.
        setupViews();
        readIntentExtras();
        initViews();
        bindClickListeners();
        refreshCurrentSong();
        registerEvents();
        loadBannerAd();
    }

    /**
     * Loads a banner ad into adViewBannerAll.
     */
    private void loadBannerAd() {
        //ads
        final AdView adView = (AdView) findViewById(R.id.adViewBannerAll);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The override below makes the banner VISIBLE whenever the listener invokes it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupViews() {
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Looks up the same view id as toolbar, so both fields hold the same view.
        toolbarContainer = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setTypeface(typeface);

        //recycler view
        gridRecycler = (RecyclerView) findViewById(R.id.recyclerview_grid);
        gridRecycler.setEnabled(false);
        // Albums are laid out two per row.
        gridRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        albumAdapter = new AlbumAdapter(this);
        gridRecycler.setAdapter(albumAdapter);

        // Any change in scroll state takes focus away from the search field, so the keyboard goes
        // away once the user scrolls the grid. The null check is needed because searchView is only
        // assigned in onCreateOptionsMenu.
        gridRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchView != null) {
                    searchView.clearFocus();
                }
            }
        });
    }

    private void bindClickListeners() {
        //slider
        progressSlider.setOnValueChangedListener(this);
        btnBackward.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnToggle.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        //custom view
        PlayPauseView bottomPlayPause = (PlayPauseView) findViewById(R.id.bottombar_play);
        bottomPlayPause.setOnClickListener(this);
        PlayPauseView playPause = (PlayPauseView) findViewById(R.id.btn_play);
        playPause.setOnClickListener(this);
    }

    /**
     * With no extras, productionId and the header keep their defaults, but loadAlbums is still
     * called.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            productionId = extras.getString("id");
            albumName = extras.getString("albumname");
            headerTitle.setText(albumName);
        }
        loadAlbums();
    }

    /**
     * The callback delivers the result once and albums is replaced; the change listener runs again
     * whenever the Realm results change, and redraws the grid only while they are still albums,
     * so an earlier query's listener leaves the latest search shown.
     */
    private void loadAlbums() {
        if (productionId != "") {
            BackupStore.newInstance(this).queryAlbumsByProductionId(productionId, new RealmChangeListener<RealmResults<SongItem>>() {
                @Override
                public void onChange(RealmResults<SongItem> results) {
                    if (results == ListAlbumsActivity.this.albums) {
                        showAlbums();
                    }
                }
            }, new BackupStore.AlbumCallback() {
                @Override
                public void onResult(RealmResults<SongItem> result) {
                    ListAlbumsActivity.this.albums = result;
                    showAlbums();
                }
            });
        }
    }

    /**
     * Follows the same two-handler pattern as loadAlbums, but passes the search text together with
     * productionId so only matching titles in this production come back.
     */
    private void searchAlbums(String query) {
        if (productionId != "") {
            BackupStore.newInstance(this).queryAlbumsByTitleAndProduction(query, productionId, new RealmChangeListener<RealmResults<SongItem>>() {
                @Override
                public void onChange(RealmResults<SongItem> results) {
                    if (results == ListAlbumsActivity.this.albums) {
                        showAlbums();
                    }
                }
            }, new BackupStore.AlbumCallback() {
                @Override
                public void onResult(RealmResults<SongItem> result) {
                    ListAlbumsActivity.this.albums = result;
                    showAlbums();
                }
            });
        }
    }

    /**
     * Passes the current results to the adapter and redraws the whole grid.
     */
    private void showAlbums() {
        albumAdapter.setAlbums(albums);
        albumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Collapsing an expanded player panel does not consume the back press; the activity still
        // closes just after.
        if (panelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        super.onBackPressed();
        // Replaces the default exit animation with a fade, then finishes the activity explicitly.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the shared ApplicationPlayer.initialized flag to false every time this activity
        // stops.
        ApplicationPlayer.initialized = Boolean.valueOf(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so it also gets the panel
            // collapse and the fade. The item is then passed on to super as well.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so that repeated calls do not add the search item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_search, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_searchview));
        searchView.setOnQueryTextListener(this);
        // The field is shown expanded, and its focus is cleared so the keyboard does not pop up
        // when the menu appears.
        searchView.setIconifiedByDefault(false);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        onQueryTextChange(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returns early if the text equals the last handled query, for example a second identical
        // "abc", so no new query is run.
        if (query.equals(lastQuery)) {
            return true;
        }
        lastQuery = query;
        // Text that is empty or only whitespace, such as "  ", brings back the full album list
        // instead of a title search.
        if (lastQuery.trim().equals("")) {
            loadAlbums();
        } else {
            searchAlbums(lastQuery);
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_suffel:
                // Flips the shuffle button's selected state, pushes it to PlaybackManager, saves
                // it and tints the icon to match.
                view.setSelected(!view.isSelected());
                PlaybackManager.getInstance().shuffle = view.isSelected();
                SortPreferences.setShuffle(context, view.isSelected());
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;
            case R.id.btn_backward:
                // Previous, play, next and the more menu act only when PlaybackManager already has
                // a current song.
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlaybackManager.getInstance().playPrevious();
                }
                break;
            case R.id.btn_play:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlayPauseEvent(view);
                }
                break;
            case R.id.btn_forward:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlaybackManager.getInstance().playNext();
                }
                break;
            case R.id.btn_toggle:
                view.setSelected(!view.isSelected());
                // Repeat is stored as 1 when the button is selected and 0 when it is not; the same
                // value goes to both PlaybackManager and the preferences.
                PlaybackManager.getInstance().repeatMode = view.isSelected() ? 1 : 0;
                SortPreferences.setRepeatMode(context, view.isSelected() ? 1 : 0);
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;
            case R.id.bottombar_play:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlayPauseEvent(view);
                }
                break;
            case R.id.bottombar_img_Favorite:
                // Shows the shared CustomBottomSheet instance under the tag "Custom Bottom Sheet".
                CustomBottomSheet.getInstance().show(getSupportFragmentManager(),
                        "Custom Bottom Sheet");
                break;

            case R.id.bottombar_moreicon:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    showAddToMenu(this, PlaybackManager.getInstance().getCurrentSong());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int action, Object... data) {
        if (action == EventManager.PLAYBACK_STOPPED || action == EventManager.PLAYBACK_STARTED
                || action == EventManager.PLAY_STATE_CHANGED) {
            // trackEnded can only be true for PLAY_STATE_CHANGED. That event must carry at least
            // two data items with a Boolean at index 1, or the cast fails.
            boolean trackEnded = action == EventManager.PLAY_STATE_CHANGED && (boolean) data[1];
            updateControls(trackEnded);
        } else if (action == EventManager.PROGRESS_CHANGED) {
            // Progress events refresh the progress display from PlaybackManager's current song
            // rather than from the event data.
            updateProgress(PlaybackManager.getInstance().getCurrentSong());
        }
    }

    @Override
    public void onSliderChanged(int progress) {
        // Treats the slider value as a percentage, so 25 seeks to 0.25 of the track.
        PlaybackManager.getInstance().seekToFraction(progress / 100.0f);
    }

    /**
     * A new song loaded triggers nothing here; the controls follow the events in onEvent.
     */
    @Override
    public void onSongChanged(Object... args) {
    }
}
