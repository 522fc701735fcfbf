/*
 * Lists the songs of an album, a singer or a local playlist under a collapsing toolbar with header
 * art and a play-all button, along with the shared player controls from BaseActivity. The "tagfor"
 * extra is compared with CategoryType ordinals to pick the loader: album and singer lists come
 * from BackupStore callbacks, and playlist songs are read directly from PlaylistStore. songs is
 * shared by the adapter, the floating button and songClickListener, so adapter positions index
 * straight into it. A row's play action pauses or queues playback. Its option action opens a
 * download-or-delete dialog for playlists and the shared add menu in every other case.
 */
package com.teltezo.activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltezo.adapter.PlaylistAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.config.ContentType.CategoryType;
import com.teltezo.database.BackupStore;
import com.teltezo.database.Playlist;
import com.teltezo.database.PlaylistStore;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.manager.EventManager;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.slidinguppanelhelper.SlidingUpPanelLayout;
import com.teltezo.uicomponent.CustomBottomSheet;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.DividerItemDecoration;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.List;

/**
 * Activity for album/artist details
 */
public class ListSongDetailsActivity extends BaseActivity implements
        View.OnClickListener, EventManager.PlayerEventListener,
        Slider.OnValueChangedListener {

    /**
     * Replaced in setupViews by the theme's colorPrimary, which is then used to tint the floating
     * button.
     */
    private int colorPrimary = 0xFFFFFF;
    private String albumId = "";
    private String albumName;
    private FloatingActionButton fab;
    /**
     * Current song list. The query callbacks or PlaylistStore replace it, and the row listener and
     * the floating button read it by position.
     */
    private List<SongDetail> songs;
    private android.support.v7.widget.Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private PlaylistAdapter songAdapter;
    private ImageView artistArt;
    private View toolbarContainer;
    private TextView albumTitleView;
    private TextView albumDetailsView;
    private ImageView albumArt;
    /**
     * Category ordinal read from the "tagfor" extra. While it stays -1 it matches no loader
     * branch; if the extras exist but lack the key, Bundle.getLong returns 0, and that value is
     * compared with the ordinals like any other.
     */
    private long tagFor = -1;
    private RecyclerView recyclerView;
    /**
     * URL of the header art; when it is empty, loadAlbumArt loads nothing.
     */
    private String imageUrl = "";

    private AppBarLayout appBarLayout;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved as the Context used by the adapter, the image loading and the preference writes.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumandartisdetails);
        // setupViews must run before readIntentExtras, because the loaders fill songAdapter and
        // load art into albumArt, and both are created there. animateFab also needs the fab that
        // setupViews finds.
        setupViews();
        readIntentExtras();
        initViews();
        bindListeners();
        refreshCurrentSong();
        registerEvents();
        animateFab();
        loadBannerAd();
    }

    /**
     * Loads a banner ad into adViewBannerAll; the listener override below makes the banner VISIBLE
     * when it is invoked.
     */
    private void loadBannerAd() {
        //ads
        final AdView adView = (AdView) findViewById(R.id.adViewBannerAll);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Connects the inherited player controls and both play/pause views to this activity's onClick
     * and slider callbacks.
     */
    private void bindListeners() {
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
     * Grows the floating button from zero to full size on both axes and fades it from transparent
     * to opaque, all three animations together over 500 ms.
     */
    private void animateFab() {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fab, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fab, "scaleY", 0.0f, 1.0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(fab, "alpha", 0f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * albumId is reused as an album metadata id, a singer id or a playlist name, depending on
     * which branch tagFor selects. Values that match no ordinal leave the list empty.
     */
    private void readIntentExtras() {
        Bundle intent = getIntent().getExtras();
        if (intent != null) {
            albumId = intent.getString("id");
            tagFor = intent.getLong("tagfor");
            albumName = intent.getString("albumname");
            imageUrl = intent.getString("imagedisplay");
        }
        collapsingToolbar.setTitle(albumName);

        if (tagFor == CategoryType.Albums.ordinal()) {
            loadAlbumSongs(albumId);
        } else if (tagFor == CategoryType.Singer.ordinal()) {
            loadSingerSongs(albumId);
        } else if (tagFor == CategoryType.Playlist.ordinal()) {
            loadLocalSongs(albumId);
        }
    }

    private void setupViews() {
        //Setup toolbar
        toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        toolbarContainer = (View) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        //Set up back button
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        //Set transparent background
        TypedValue typedValue = new TypedValue();
        // Reads the theme's colorPrimary attribute into a packed color int.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
        // Makes the toolbar fully transparent, since the alpha byte is zero, so the collapsing
        // header shows through it.
        toolbarContainer.setBackgroundColor(0x00000000);

        // Any exception while setting up the floating button is printed, and setup carries on with
        // the rest of the views.
        try {
            fab = (FloatingActionButton) findViewById(R.id.fab_button);
            fab.setColorFilter(colorPrimary);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Acts only on the first song. If the player is ready for it and not idle, the
                    // song is paused; otherwise the whole list is queued from index 0. A null or
                    // empty list is ignored.
                    if (songs != null && songs.size() > 0) {
                        SongDetail song = songs.get(0);
                        updateSongInfo(song);
                        if (song != null) {
                            if (PlaybackManager.getInstance().isReadyFor(song) &&
                                    PlaybackManager.getInstance().isIdle() == false) {
                                PlaybackManager.getInstance().pause(song);
                            } else {
                                PlaybackManager.getInstance().playQueue(songs, 0);
                            }
                        }
                    }
                }
            });

            // setImageAlpha is used from API 16 upward; older devices use setAlpha. Both set the
            // icon fully opaque at 0xFF.
            if (Build.VERSION.SDK_INT > 15) {
                fab.setImageAlpha(0xFF);
            } else {
                fab.setAlpha(0xFF);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        albumArt = (ImageView) findViewById(R.id.album_art);
        artistArt = (ImageView) findViewById(R.id.artist_art);
        albumTitleView = (TextView) findViewById(R.id.album_title);
        albumDetailsView = (TextView) findViewById(R.id.album_details);
        albumTitleView.setTypeface(typeface);
        albumDetailsView.setTypeface(typeface);

        //Collapsing toolbar
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);


        //Set up recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // songClickListener is a field initializer, so it is already set by the time onCreate
        // calls setupViews.
        songAdapter = new PlaylistAdapter(context, songClickListener);

        // Draws vertical-list dividers between the song rows.
        recyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(songAdapter);
    }

    /**
     * Reads the playlist songs synchronously by name and passes them through setPlaylistSongs,
     * which differs from the setSongs path the BackupStore queries use.
     */
    private void loadLocalSongs(String name) {
        songs = PlaylistStore.getInstance(this).getPlaylistSongs(name);
        songAdapter.setPlaylistSongs(songs);
        songAdapter.notifyDataSetChanged();
    }

    /**
     * Same two-handler pattern as loadSingerSongs: the change listener runs whenever the Realm
     * results change, the callback delivers them once, and both replace songs and refresh the
     * list.
     */
    private void loadAlbumSongs(String metadataId) {
        BackupStore.newInstance(this).queryMusicByMetadata(metadataId, new RealmChangeListener<RealmResults<SongDetail>>() {
            @Override
            public void onChange(RealmResults<SongDetail> results) {
                ListSongDetailsActivity.this.songs = results;
                refreshSongs();
            }
        }, new BackupStore.MusicCallback() {
            @Override
            public void onResult(RealmResults<SongDetail> result) {
                ListSongDetailsActivity.this.songs = result;
                refreshSongs();
            }
        });
        loadAlbumArt();
        loadAlbumArt();
    }

    /**
     * Loads songs by singer id, then loads the header art from imageUrl.
     */
    private void loadSingerSongs(String singerId) {
        BackupStore.newInstance(this).queryMusicBySinger(singerId, new RealmChangeListener<RealmResults<SongDetail>>() {
            @Override
            public void onChange(RealmResults<SongDetail> results) {
                ListSongDetailsActivity.this.songs = results;
                refreshSongs();
            }
        }, new BackupStore.MusicCallback() {
            @Override
            public void onResult(RealmResults<SongDetail> results) {
                ListSongDetailsActivity.this.songs = results;
                refreshSongs();
            }
        });
        loadAlbumArt();
    }


    /**
     * Runs only when imageUrl is non-empty, loading it into albumArt with bg_default_album_art
     * given to the chain. onError resets albumArt to that default drawable, and onSuccess does
     * nothing.
     */
    private void loadAlbumArt() {
        if (!imageUrl.isEmpty()) {
            Picasso.with(context).load(imageUrl)
                    .placeholder(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(albumArt, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {
                            albumArt.setImageDrawable(android.support.v4.content.ContextCompat
                                    .getDrawable(context, R.drawable.bg_default_album_art));
                        }
                    });
        }
    }

    private ItemClickListener songClickListener = new ItemClickListener() {
        // Plays or pauses the song at pos. If the player is ready for it and not idle, the song is
        // paused; otherwise the list is queued from pos, so pos 3 starts at the fourth song.
        @Override
        public void onItemClick(int pos) {
            SongDetail song = songs.get(pos);
            updateSongInfo(song);
            if (song != null) {
                if (PlaybackManager.getInstance().isReadyFor(song) &&
                        PlaybackManager.getInstance().isIdle() == false) {
                    PlaybackManager.getInstance().pause(song);
                } else {
                    PlaybackManager.getInstance().playQueue(songs, pos);
                }
            }
        }

        @Override
        public void onItemMenuClick(int pos) {
            SongDetail song = songs.get(pos);
            if (tagFor == CategoryType.Playlist.ordinal()) {
                showSongOptions(ListSongDetailsActivity.this, song);
            } else {
                SongActionManager.getInstance(ListSongDetailsActivity.this)
                        .showAddMenu(ListSongDetailsActivity.this, song);
            }
        }
    };

    /**
     * Passes the query results to the adapter and redraws every row.
     */
    private void refreshSongs() {
        songAdapter.setSongs(songs);
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The home button goes through onBackPressed, so it collapses the panel and fades out
            // before the item is passed to super.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Collapsing the panel does not consume the press; the activity is still closed with a
        // fade straight after.
        if (panelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Flips the shuffle state, pushes it to PlaybackManager, saves it and tints the icon.
            // The repeat toggle below does the same with 1 or 0.
            case R.id.btn_suffel:
                view.setSelected(!view.isSelected());
                PlaybackManager.getInstance().shuffle = view.isSelected();
                SortPreferences.setShuffle(context, view.isSelected());
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;
            case R.id.btn_backward:
                // The transport buttons and the more menu do nothing until PlaybackManager has a
                // current song.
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

    /**
     * The order of adapter.add calls sets the row positions the click switch relies on: 0
     * downloads the song, and 1 asks to confirm deletion. The dialog is dismissed after either
     * choice.
     */
    public void showSongOptions(final Activity activity, final SongDetail songDetail) {
        final ListView listview = (ListView) activity.getLayoutInflater()
                .inflate(R.layout.addplaylist_layout, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listview);
        final AlertDialog dialog = builder.create();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // setting the ID and text for every items in the list
                View view = super.getView(position, convertView, parent);
                // visual settings for the list item
                TextView listItem = (TextView) view.findViewById(android.R.id.text1);

                // A bare float passed to setTextSize is read as scaled pixels, so each row uses
                // 17sp text in the app typeface.
                listItem.setTextSize(17);
                listItem.setTypeface(typeface);
                return view;
            }
        };
        adapter.add(activity.getString(R.string.local_song));
        adapter.add(activity.getString(R.string.deletesongs));
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        SongActionManager.getInstance(ListSongDetailsActivity.this).downloadSong(activity, songDetail);
                        break;
                    case 1:
                        confirmDeleteLocalSong(songDetail);
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled by tapping outside, so the user must choose a button. Delete
     * removes the song through PlaylistStore, stores the playlist's new song count and then reloads
     * the playlist named by albumId, so the list shows the change; Cancel does nothing.
     */
    public void confirmDeleteLocalSong(final SongDetail songDetail) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.deleteLocalsongConfirm);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlaylistStore.getInstance(ListSongDetailsActivity.this).deleteSongFromPlaylist(songDetail, albumId);
                PlaylistStore.getInstance(ListSongDetailsActivity.this).updateSongCount(new Playlist(Long.parseLong(albumId), albumName, 0));
                loadLocalSongs(albumId);
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }

    @Override
    public void onEvent(int action, Object... data) {
        if (action == EventManager.PLAYBACK_STOPPED || action == EventManager.PLAYBACK_STARTED
                || action == EventManager.PLAY_STATE_CHANGED) {
            // Only stop, start and state-change events update the controls here; PROGRESS_CHANGED
            // is ignored. For PLAY_STATE_CHANGED, data[1] must be a Boolean.
            boolean trackEnded = action == EventManager.PLAY_STATE_CHANGED && (boolean) data[1];
            updateControls(trackEnded);
        }
    }

    @Override
    public void onSliderChanged(int progress) {
        // Treats the slider value as a percentage, so 40 seeks to 0.4 of the track.
        PlaybackManager.getInstance().seekToFraction(progress / 100.0f);
    }

    @Override
    public void onSongChanged(Object... args) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the player event listeners that registerEvents set up in onCreate.
        unregisterEvents();
    }
}
