/*
 * Drives the shared now-playing panel for every activity that extends this class. onCreate applies
 * the saved theme, loads the typeface and starts a network logger, and initViews then binds the
 * panel's views and wires its controls. After that, PlaybackManager and EventManager callbacks
 * (onProgressChanged, onStateChanged) and the update methods copy the singleton player's current
 * song, progress and state onto those views. updateControls, updateSongInfo and updateProgress all
 * read PlaybackManager.getInstance(), so each subclass shows the same song. Subclasses must call
 * initViews before state events, updateControls or restoreLastSong run, because every view field
 * stays null until then.
 */
package com.teltezo.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltezo.config.ContentType;
import com.teltezo.database.BackupStore;
import com.teltezo.listener.PlaybackListener;
import com.teltezo.manager.EventManager;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.slidinguppanelhelper.SlidingUpPanelLayout;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.NetworkUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Inner level Activity Class to handle Player's MediaControls and UI
 * such as Slider and Buttons
 */
public abstract class BaseActivity extends AppCompatActivity implements PlaybackListener, EventManager.PlayerEventListener {
    /**
     * One listener per activity, but the set of already-faded URIs it checks is static, so it is
     * shared by all activities.
     */
    public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener = new FadeInImageListener();

    /**
     * Inner Level Layouts and Views
     */
    public SlidingUpPanelLayout slidingLayout;
    // Top Views of the sliding panel
    public RelativeLayout topViewOne, topViewTwo;
    public ImageView albumBackground;
    public ImageView slideOneImage;

    public ImageView slideTwoImage;
    public Slider progressSlider;
    public TextView timeProgress, timeTotal;
    public ImageView btnBackward;
    public ImageView btnForward;
    public ImageView btnToggle;
    public ImageView btnShuffle;
    public PlayPauseView playPauseSlide, playPauseBottom;
    public ImageView favoriteIcon;
    public ImageView moreIcon;
    public int playMode;
    public Typeface typeface;
    public TextView songNameTop;
    public TextView artistNameTop;
    public TextView songNameSlide;
    public TextView artistNameSlide;
    /**
     * True while a finger is down or moving on progressSlider; updateProgress then skips writing
     * progress values so a drag is not overwritten by playback ticks.
     */
    public boolean isSeeking = false;
    public SharedPreferences prefs;
    /**
     * Set true as soon as the panel offset is nonzero or it reports expanded, and false only at
     * offset zero or on collapse.
     */
    public boolean panelExpanded = false;

    /**
     * Playback Progress Bars
     */
    public ProgressBar playProgress;
    public ProgressBar songProgress;
    /**
     * Always this activity; it is assigned first in onCreate because loadPreferences and the
     * receiver registration both use it.
     */
    private Context context;
    private int themeId;

    /**
     * Image Loader Initialize
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    private NetworkChangeReceiver networkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before loadPreferences, which passes context to AppUtils.applyTheme.
        context = this;

        // Load Preferences for Theme Mode
        loadPreferences();
        // The theme is applied before super.onCreate and before any layout a subclass inflates, so
        // views are created with the saved theme.
        super.onCreate(savedInstanceState);
        // initViews and the add-to menu rows apply this typeface, so onCreate has to run before
        // either of them.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/SamsungKhmer-Regular.ttf");

        // Listen for Network Connection State changes and log them
        networkReceiver = new NetworkChangeReceiver();
        // Registered for connectivity broadcasts for the whole life of the activity; onDestroy
        // removes it again.
        networkReceiver.register(context);
    }

    /********************************************/
    /*      Playback State Update Events        */
    /********************************************/
    // EventManager Callback
    @Override
    public void onStateChanged(int state) {
        // Only states 2, 3, 6 and 7 change the panel; any other value leaves it as it is. Each
        // case touches views, so initViews must already have run. Cases 2, 6 and 7 reset both time
        // labels.
        switch (state) {

            case 2:
                playProgress.setVisibility(View.GONE);
                timeTotal.setText("00:00");
                timeProgress.setText("0:00");
                break;

            case 3:
                playProgress.setVisibility(View.GONE);
                break;

            // Only this case makes playProgress visible; cases 2 and 3 hide it and case 7 leaves
            // it unchanged.
            case 6:
                playProgress.setVisibility(View.VISIBLE);
                timeTotal.setText("00:00");
                timeProgress.setText("0:00");
                break;

            case 7:
                timeTotal.setText("00:00");
                timeProgress.setText("0:00");
                break;

        }
    }

    /**
     * Called by PlaybackManager as the progress listener set in onResume; with no current song,
     * updateProgress does nothing.
     */
    @Override
    public void onProgressChanged() {
        // Update Progress Playback Slider value
        updateProgress(PlaybackManager.getInstance().getCurrentSong());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again on every resume, so the activity that most recently came to the front is the
        // one that gets progress ticks.
        PlaybackManager.getInstance().setProgressListener(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; a failure is only logged inside unregister.
        super.onDestroy();
        // Destroy Network Connection Listener
        networkReceiver.unregister(context);
    }

    /**
     * Check and tweak for user's theme mode from Preferences
     */
    private void loadPreferences() {
        // Private preference file "VALUES"; the "THEME" key falls back to 0 when nothing was
        // saved.
        prefs = getSharedPreferences("VALUES", MODE_PRIVATE);
        themeId = prefs.getInt("THEME", 0);
        AppUtils.applyTheme(context, themeId);
    }

    /**
     * Initializing All Views and Layouts
     */
    public void initViews() {
        // Must run after the activity has set a layout that contains all of these ids; otherwise
        // findViewById returns null and the first call on a missing view throws.
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        albumBackground = (ImageView) findViewById(R.id.image_songAlbumbg_mid);
        slideOneImage = (ImageView) findViewById(R.id.img_bottom_slideone);
        slideTwoImage = (ImageView) findViewById(R.id.img_bottom_slidetwo);

        timeProgress = (TextView) findViewById(R.id.slidepanel_time_progress);
        timeTotal = (TextView) findViewById(R.id.slidepanel_time_total);

        // Slide Prev and Next Controls
        btnBackward = (ImageView) findViewById(R.id.btn_backward);
        btnForward = (ImageView) findViewById(R.id.btn_forward);
        // Slide Toggle Controls
        btnToggle = (ImageView) findViewById(R.id.btn_toggle);
        btnShuffle = (ImageView) findViewById(R.id.btn_suffel);

        playPauseSlide = (PlayPauseView) findViewById(R.id.btn_play);
        progressSlider = (Slider) findViewById(R.id.audio_progress_control);
        // The listener only observes the touch. isSeeking turns false again on any action other
        // than down or move, such as up or cancel.
        progressSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Progress ticks leave the slider alone while the user holds it.
                isSeeking = event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE;
                // Returning false leaves the touch to the Slider itself, so the drag still moves
                // it.
                return false;
            }
        });

        playPauseBottom = (PlayPauseView) findViewById(R.id.bottombar_play);
        favoriteIcon = (ImageView) findViewById(R.id.bottombar_img_Favorite);
        moreIcon = (ImageView) findViewById(R.id.bottombar_moreicon);
        playProgress = (ProgressBar) findViewById(R.id.PlayProgress);
        songProgress = (ProgressBar) findViewById(R.id.song_progress_normal);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        // The accent color is resolved from the theme applied in onCreate and stored in a static
        // field, so other code can read it once any activity has called initViews.
        ContentType.accentColor = typedValue.data;

        progressSlider.setBackgroundColor(ContentType.accentColor);
        // The starting state is zero progress and play icons on both buttons until updateControls
        // sets the real values.
        progressSlider.setValue(0);
        playPauseBottom.showPlayIcon();
        playPauseSlide.showPlayIcon();

        // Song name, Artist
        songNameTop = (TextView) findViewById(R.id.txt_playesongname);
        artistNameTop = (TextView) findViewById(R.id.txt_songartistname);
        songNameSlide = (TextView) findViewById(R.id.txt_playesongname_slidetoptwo);
        artistNameSlide = (TextView) findViewById(R.id.txt_songartistname_slidetoptwo);

        /**
         * to change fonts you need to call setTypeface for each of the TextViews
         */
        timeProgress.setTypeface(typeface);
        timeTotal.setTypeface(typeface);
        songNameTop.setTypeface(typeface);
        artistNameTop.setTypeface(typeface);
        songNameSlide.setTypeface(typeface);
        artistNameSlide.setTypeface(typeface);

        topViewOne = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewone);
        topViewTwo = (RelativeLayout) findViewById(R.id.slidepanelchildtwo_topviewtwo);
        // The collapsed bar shows topViewOne and the open panel shows topViewTwo. Tapping the
        // first expands the panel and tapping the second collapses it.
        topViewOne.setVisibility(View.VISIBLE);
        topViewTwo.setVisibility(View.INVISIBLE);
        topViewOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });
        topViewTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // Prepare for Repeat Mode On/Off
        btnToggle.setSelected(SortPreferences.getRepeatMode(context) == 1);
        PlaybackManager.getInstance().repeatMode = btnToggle.isSelected() ? 1 : 0;
        AppUtils.tintIcon(context, btnToggle, btnToggle.isSelected());

        // Prepare for Shuffle Mode
        btnShuffle.setSelected(SortPreferences.getShuffle(context));
        // The shuffle flag is copied into PlaybackManager in the same way, so player and button
        // start in step.
        PlaybackManager.getInstance().shuffle = btnShuffle.isSelected();
        AppUtils.tintIcon(context, btnShuffle, btnShuffle.isSelected());

        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Any nonzero offset counts as open, so the top views swap as soon as the panel
                // starts to move up. Only a return to exactly 0 restores the collapsed bar.
                if (slideOffset == 0) {//临界位置
                    panelExpanded = false;

                    // Reset Slider Controls
                    topViewOne.setVisibility(View.VISIBLE);
                    topViewTwo.setVisibility(View.INVISIBLE);
                } else {
                    panelExpanded = true;

                    // Revert Slider Controls
                    topViewOne.setVisibility(View.INVISIBLE);
                    topViewTwo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPanelExpanded(View panel) {
                // The end-state callbacks set the same flag again, in case the last slide offset
                // did not match the final state.
                panelExpanded = true;
            }

            @Override
            public void onPanelCollapsed(View panel) {
                panelExpanded = false;
            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i("BaseActivity", "onPanelAnchored");
            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i("BaseActivity", "onPanelHidden");
            }
        });
    }

    /**
     * Event to Manage Play/Pause Actions
     *
     * @param icon :- As per state of player show Play/Pause image
     */
    public void PlayPauseEvent(View icon) {
        // The passed view must be a PlayPauseView or the casts throw. Only this view's icon flips
        // here, at once and without waiting for a state event; updateControls is what sets both
        // buttons.
        if (PlaybackManager.getInstance().isIdle()) {
            PlaybackManager.getInstance().play(PlaybackManager.getInstance().getCurrentSong());
            ((PlayPauseView) icon).showPauseIcon();
        } else {
            PlaybackManager.getInstance().pause(PlaybackManager.getInstance().getCurrentSong());
            ((PlayPauseView) icon).showPlayIcon();
        }
    }

    /**
     * Get last played song if any exists, and update the song on Slider UI.
     */
    public void restoreLastSong() {
        // Pre-load Last Selected song info, if no playing available
        SongDetail lastSong = SortPreferences.getLastSong(context);
        // updateControls(false) always runs its body. With no current song, updateProgress and
        // updateSongInfo return early, so only the play/pause icons change.
        if (lastSong != null) {
            updateControls(false);
            // With nothing loaded yet (after a restart), the song saved on close becomes the
            // current song, so the bar shows it and play plays it.
            if (PlaybackManager.getInstance().getCurrentSong() == null) {
                SortPreferences.currentSong = lastSong;
                updateSongInfo(lastSong);
            }
        }
    }

    /**
     * Get last played song and update the song on Slider UI.
     */
    public void refreshCurrentSong() {
        // With no current song nothing changes; otherwise the info is shown first and
        // updateControls then sets the icons and progress.
        SongDetail song = PlaybackManager.getInstance().getCurrentSong();

        // Pre-load song info
        if (song != null) {
            updateSongInfo(song);
            updateControls(false);
        }
    }

    /**
     * Show Add-To-Menu Selector Dialog Screen Items
     */
    public void showAddToMenu(final Activity activity, final SongDetail song) {
        // The addplaylist_layout root must be a ListView. The dialog is created before the click
        // listener so the listener can dismiss it.
        final ListView listView =
                (ListView) activity.getLayoutInflater().inflate(R.layout.addplaylist_layout, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(listView);

        final AlertDialog dialog = builder.create();
        final ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Each row gets a text size of 17 and the activity typeface.
                        View view = super.getView(position, convertView, parent);
                        ((TextView) view.findViewById(android.R.id.text1)).setTextSize(17);
                        ((TextView) view.findViewById(android.R.id.text1)).setTypeface(typeface);
                        return view;
                    }
                };
        // The order of these four add calls sets positions 0 to 3 in the switch below; reordering
        // one without the other runs the wrong action.
        adapter.add(activity.getString(R.string.local_song));
        adapter.add(activity.getString(R.string.add_playlist));
        adapter.add(activity.getString(R.string.add_equalizer));
        adapter.add(SongActionManager.getInstance((Context) activity).alarmText);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        SongActionManager.getInstance((Context) activity).
                                downloadSong(activity, song);
                        break;

                    case 1:
                        SongActionManager.getInstance((Context) activity).
                                showPlaylistPicker(activity, song);
                        break;

                    case 2:
                        // The equalizer opens only when the player holds a media player. Otherwise
                        // the listener returns before dismiss, so the menu stays open.
                        if (PlaybackManager.getInstance().mediaPlayer != null) {
                            showEqualizer();
                        } else return;
                        break;

                    case 3:
                        SongActionManager.getInstance((Context) activity).
                                showAlarmPicker(activity);
                        break;
                }
                // The download, playlist and alarm choices close the menu after starting their
                // action.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Accessing Media Equalizer and Bass Booster technique
     */
    public void showEqualizer() {
        // Both effects must be supported; if either is missing, an alert is shown instead of the
        // dialog.
        final PlaybackManager manager = PlaybackManager.getInstance();

        if (!manager.isEqualizerSupported()) {
            AppUtils.showAlert(this, R.string.error, R.string.errorEqualizer);
            return;
        } else if (!manager.isBassBoostSupported()) {
            AppUtils.showAlert(this, R.string.error, R.string.errorBassBoost);
            return;
        }

        // Spinner positions follow this array's order, and that order is what lets onItemSelected
        // pass a position straight to setEqualizerPreset.
        String presets[] = manager.getPresetNames();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.equalizer);

        View root = getLayoutInflater().inflate(R.layout.layout_equalizer, null);
        builder.setView(root);

        // Every control below applies its change to the manager at once, so cancel and close only
        // dismiss the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // BassBoost CheckBox
        CheckBox box = (CheckBox) root.findViewById(R.id.checkBoxBassBoostEnabled);
        // The box starts from the manager's current state. That matters because its listener
        // toggles rather than sets.
        box.setChecked(manager.isBassBoostEnabled());

        // Set Event Listener for BassBoost Enable/Disable CheckBox
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This flips the manager's state instead of using isChecked, so box and effect
                // agree only while the box started in step and nothing else changes the effect
                // while the dialog is open.
                manager.toggleBassBoost();
            }
        });

        // BassBoost SeekBar for BassBoost Strength
        SeekBar seek = (SeekBar) root.findViewById(R.id.seekBarBassBoostStrength);
        // setMax runs before setProgress, so a stored strength up to 1000 is not cut to the
        // default maximum of 100.
        seek.setMax(1000); // 0-1000
        seek.setProgress(manager.getBassBoostStrength());

        // Add Seek Strength Event Listener
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the initial setProgress above from writing the same
                // strength back to the manager.
                if (fromUser)
                    manager.setBassBoostStrength(seekBar.getProgress());
            }
        });

        // AudioEffects CheckBox - For Action to enable/disable audio effects
        box = (CheckBox) root.findViewById(R.id.checkBoxEqualizerEnabled);
        box.setChecked(manager.isEqualizerEnabled());

        // Add Event Listener for AudioEffects Enabled/Disabled CheckBox
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Like the bass boost box, this toggles the equalizer and relies on the box
                // starting from the manager's state.
                manager.toggleEqualizer();
            }
        });

        // Add AudioEffects Preset Adapter to Spinner Component
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, presets);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) root.findViewById(R.id.spinnerEqualizerPreset);
        spinner.setAdapter(adapter);
        // The current preset index selects the matching name, because the adapter lists presets in
        // getPresetNames order.
        spinner.setSelection(manager.getEqualizerPreset());

        // Equalizer Related Action in it
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                manager.setEqualizerPreset(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Create Equalizer Dialog
        builder.show();
    }

    /**
     * Updating Song Info on Player's Slider from user's Song Selection and
     * Its Image, Song Duration, Song name etc.
     *
     * @param playenable if Player ready to start
     */
    public void updateControls(boolean playenable) {
        // With playenable false the body always runs, even with no song. With playenable true it
        // runs only when a current song exists. For example, updateControls(true) with nothing
        // loaded changes nothing.
        SongDetail song = PlaybackManager.getInstance().getCurrentSong();

        if (song != null || !playenable) {
            updateProgress(song);

            // Change Playback State Based On Avail State
            if (PlaybackManager.getInstance().isIdle()) {
                playPauseBottom.showPlayIcon();
                playPauseSlide.showPlayIcon();
            } else {
                playPauseBottom.showPauseIcon();
                playPauseSlide.showPauseIcon();
            }

            // The song is read again from PlaybackManager rather than passed along; a null song
            // leaves the texts unchanged.
            updateSongInfo(PlaybackManager.getInstance().getCurrentSong());
        }
    }

    /**
     * Update Song Info when selecting a Song through Next or Prev Actions
     *
     * @param song :- Song param with entire object get tranferred
     */
    public void updateSongInfo(SongDetail song) {
        // Set Image and other info if song data is valid and available
        if (song != null) {
            // With an empty image field, the three image views keep whatever they showed before.
            if (!TextUtils.isEmpty((song.getImage()))) {
                // Both URLs use the same file name, taken from one base path, with the full image
                // and the thumbnail in separate folders.
                String bigImage = "http://media.example/web/assets/images/music/" + song.getImage();
                String smallImage = "http://media.example/web/assets/images/music/thumbs/" + song.getImage();
                // Type "-1" marks a radio station
                if ("-1".equals(song.getType())) {
                    bigImage = "http://media.example/web/assets/images/radio/" + song.getImage();
                    smallImage = "http://media.example/web/assets/images/radio/" + song.getImage();
                }
                // The background gets the large image and both slide images get the small one; the
                // fade-in listener runs on each.
                imageLoader.displayImage(bigImage, albumBackground, displayOptions, imageListener);
                imageLoader.displayImage(smallImage, slideOneImage, displayOptions, imageListener);
                imageLoader.displayImage(smallImage, slideTwoImage, displayOptions, imageListener);
            }

            // Set Song Name and Artist
            String artist, singerSuffix;

            // Only songs with a non-empty album id are looked up in BackupStore, by their album
            // and singer fields; other songs show the raw album field.
            if (!TextUtils.isEmpty(song.getAlbumId())) {
                SongItem album = BackupStore.newInstance(context).findAlbum(song.getAlbum());
                SongCategory singer = BackupStore.newInstance(context).findSinger(song.getSinger());

                // A lookup that finds no row (a downloaded song keeps the album name) shows the raw
                // album field and no suffix.
                artist = album == null ? song.getAlbum() : album.getName() == null ? "" : album.getName();
                // For example, album row "A", singer row "B" and title "T" give artist "A" and
                // title "T - B". A singer row with a null name gives no suffix.
                singerSuffix = singer == null || singer.getName() == null ? "" : " - " + singer.getName();
            } else {
                artist = song.getAlbum();
                singerSuffix = "";
            }

            // An empty title is replaced by a fixed placeholder, and the singer suffix is dropped
            // with it.
            String title = TextUtils.isEmpty(song.getTitle()) ?
                    "Khmer Song" : song.getTitle() + singerSuffix;

            songNameTop.setText(title);
            artistNameTop.setText(artist);
            songNameSlide.setText(title);
            artistNameSlide.setText(artist);

            // Update Song Duration Time
            updateProgress(song);
        }
    }

    /**
     * update Song Duration Time, Progress etc in its UI slider
     *
     * @param song
     */
    public void updateProgress(SongDetail song) {
        //Update Time Progress and Slider Progress only with valid song data
        if ((progressSlider != null) && (song != null)) {

            // Update Progress Value for Slider if not in Move
            if (!isSeeking) {
                // The manager's progress is scaled by 100 for both bars, so a progress of 0.42
                // gives 42. Both bars are skipped while the user drags.
                progressSlider.setValue((int) (PlaybackManager.getInstance().progress * 100));
                songProgress.setProgress((int) (PlaybackManager.getInstance().progress * 100));
            }

            // Position is shown as minutes and two-digit seconds with no hours field: 125 seconds
            // gives "2:05" and 3725 gives "62:05".
            String Time = String.format("%d:%02d", PlaybackManager.getInstance().positionSeconds / 60,
                    PlaybackManager.getInstance().positionSeconds % 60);
            timeProgress.setText(Time);
            // The total comes from PlaybackManager.getDuration, formatted by
            // AppUtils.formatDuration.
            timeTotal.setText(AppUtils.formatDuration(PlaybackManager.getInstance().getDuration()));
        }
    }

    /**
     * Register EventManager Callers
     */
    public void registerEvents() {
        // Subscribes to four events; unregisterEvents removes exactly the same four, so calls must
        // be paired. Callbacks touch views, so initViews must run first.
        playMode = PlaybackManager.getInstance().nextId();

        EventManager.getInstance().register(this, EventManager.EVENT_STATE_CHANGED);
        EventManager.getInstance().register(this, EventManager.EVENT_SONG_CHANGED);
        EventManager.getInstance().register(this, EventManager.EVENT_PROGRESS);
        EventManager.getInstance().register(this, EventManager.EVENT_SETTINGS_CHANGED);
    }

    /**
     * Remove or Unregister EventManager Callers
     */
    public void unregisterEvents() {
        EventManager.getInstance().unregister(this, EventManager.EVENT_STATE_CHANGED);
        EventManager.getInstance().unregister(this, EventManager.EVENT_SONG_CHANGED);
        EventManager.getInstance().unregister(this, EventManager.EVENT_PROGRESS);
        EventManager.getInstance().unregister(this, EventManager.EVENT_SETTINGS_CHANGED);
    }

    /**
     * Static nested class, so it holds no activity reference; its loadedUrls list belongs to the
     * class and not to an instance.
     */
    public static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * A synchronized list shared by all instances. Entries are never removed, so it grows by
         * one per distinct URI.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A fade plays only the first time a URI finishes loading in this process; later
                // displays of the same URI, such as repeated songs, appear at once.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    // A fade lasting 500 ms on the view that received the bitmap.
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

    /**
     * BroadCasting Network Connections State
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {

        /**
         * Failures are logged, not thrown, so onCreate goes on even if registration fails.
         */
        public void register(Context context) {
            Log.i(getClass().getSimpleName(), "Call Register with " + context.getClass().getSimpleName());
            try {
                // Register Listener with Context Class
                context.registerReceiver(this,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Cannot register with " +
                        context.getClass().getSimpleName() + " : " + e.getMessage());
            }
        }

        public void unregister(Context context) {
            Log.i(getClass().getSimpleName(), "Call Unregister with " + context.getClass().getSimpleName());
            try {
                // Android throws when a receiver is not registered; the catch turns that into a
                // log line, so onDestroy always completes.
                context.unregisterReceiver(this);
            } catch (Exception e) {
                Log.w(getClass().getSimpleName(), "Cannot unregister with " +
                        context.getClass().getSimpleName() + " : " + e.getMessage());
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver only logs. TYPE_NONE is logged as not connected and every other type as
            // connected, each with the description and type value.
            int status = 0;

            String statusString = NetworkUtil.getConnectionDescription(context);
            status = NetworkUtil.getConnectionType(context);

            if (status == NetworkUtil.TYPE_NONE) {
                Log.d("TYPE_NOT_CONNECTED","TYPE_NOT_CONNECTED : "+statusString+" : "+status);

            } else {
                Log.d("TYPE_CONNECTED","TYPE_CONNECTED : "+statusString+" : "+status);
            }
        }
    }

}
