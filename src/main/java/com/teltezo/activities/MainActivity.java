/*
 * Runs the main screen: a navigation drawer whose items swap content fragments into R.id.fragment,
 * a banner ad, and the player controls inherited from BaseActivity, which are wired to
 * PlaybackManager. Picking a drawer item records its title in currentTitle and stores a screen
 * Runnable in pendingAction. The drawer then closes and that Runnable runs 350 ms later, or at the
 * next resume if the state was saved by then. At launch, the intent action is looked up in
 * navigationActions to choose the first screen, falling back to the library. Player events are
 * received only between onResume and onPause and refresh the controls. On destroy, playback state
 * is saved if the player is idle.
 */
package com.teltezo.activities;

import android.Manifest.permission;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.teltezo.ApplicationPlayer;
import com.teltezo.base.BaseActivity;
import com.teltezo.fragments.AllProductionFragment;
import com.teltezo.fragments.AllSingerFragment;
import com.teltezo.fragments.DownloadedSongsFragment;
import com.teltezo.fragments.KhmerRadioFragment;
import com.teltezo.fragments.LibraryFragment;
import com.teltezo.fragments.NewAlbumsFragment;
import com.teltezo.fragments.PlaylistFragment;
import com.teltezo.fragments.RequestSongFragment;
import com.teltezo.fragments.SettingFragment;
import com.teltezo.manager.EventManager;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.slidinguppanelhelper.SlidingUpPanelLayout;
import com.teltezo.uicomponent.CustomBottomSheet;
import com.teltezo.uicomponent.PlayPauseView;
import com.teltezo.uicomponent.Slider;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.CustomTypefaceSpan;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every player button, the PlaybackManager event listener, and
 * the progress slider listener, so all three callbacks arrive here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,EventManager.PlayerEventListener, Slider.OnValueChangedListener {
    /**
     * The screen Runnable of the last drawer tap; handleMenuItem's delayed callback runs the one its
     * own tap chose.
     */
    private Runnable pendingAction;
    /**
     * A screen picked while the state was saved; onResume runs it.
     */
    private Runnable resumeAction;
    /**
     * Captured before super.onCreate and used only as the key into navigationActions.
     */
    private String action;
    private Context context;
    /**
     * Filled in onCreate before navigateToInitial reads it; an action that is absent from the map
     * means the library screen.
     */
    private Map<String, Runnable> navigationActions = new HashMap<>();

    /**
     * Created during construction, so it posts to the main thread's looper; used for the delayed
     * drawer setup.
     */
    private final Handler handler = new Handler();
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    /**
     * True for 1.5 s after a back press that showed the exit toast; a second press while it is
     * true leaves the app.
     */
    private boolean backPressedOnce = false;
    /**
     * Title of the last drawer item chosen, or of the first screen's item; choosing an item whose
     * title equals this only closes the drawer.
     */
    public CharSequence currentTitle = "ចម្រៀងថ្មី";
    /**
     * Per-instance budget for the launch ad in onStart, so it starts again at 3 whenever a new
     * MainActivity is created.
     */
    private int launchCount = 3;
    /**
     * Static, so it outlives this activity; it is created in setupAds and loaded only by
     * requestInterstitial.
     */
    public static InterstitialAd interstitialAd;
    public TextView songTitleView;
    public TextView songArtistView;
    public ImageView albumArtView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        context = this;
        action = getIntent().getAction();

        // super.onCreate runs after the intent action is read; setContentView must precede the
        // findViewById calls below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // bindClickListeners dereferences the inherited player widgets, so they must already be
        // assigned when it runs; initViews is called first.
        initViews();
        bindClickListeners();
        requestStoragePermission();
        setupAds();
        navigationActions.put("navigate_library", libraryRunnable);
        navigationActions.put("navigate_new_albums", newAlbumsRunnable);
        // The "navigate_all_song" action opens the singer list, not a song list; rate-app and
        // Facebook have no entry, so no intent action can trigger them.
        navigationActions.put("navigate_all_song", newSingerRunnable);
        navigationActions.put("navigate_all_production", productionRunnable);
        navigationActions.put("navigate_all_playlist", playlistsRunnable);
        navigationActions.put("navigate_all_download", downloadRunnable);
        navigationActions.put("navigate_all_radio", radioRunnable);
        navigationActions.put("navigate_all_request", requestRunnable);
        navigationActions.put("navigate_all_setting", settingRunnable);
        // Initialize views
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // navigationView must be assigned before navigateToInitial, because every screen Runnable
        // calls findItem on its menu.
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // Apply the custom typeface to the navigation menu titles
        Menu menu = navigationView.getMenu();
        // Only top-level items are visited; items inside submenus keep their plain titles.
        for (int i = 0; i < menu.size(); i++) {
            applyTypefaceToTitle(menu.getItem(i));
        }


        // Inflate the navigation header and get its views
        View headerView = navigationView.inflateHeaderView(R.layout.nav_header);
        albumArtView = (ImageView) headerView.findViewById(R.id.album_art);
        songTitleView = (TextView) headerView.findViewById(R.id.song_title);
        songArtistView = (TextView) headerView.findViewById(R.id.song_artist);
        // Apply the custom typeface to the song info
        songTitleView.setTypeface(typeface);
        songArtistView.setTypeface(typeface);

        // Set up the navigation listener and menu icons after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNavigationListener(navigationView);
                setMenuIcons(navigationView);
            }
        }, 700);
        // Runs last because the screen Runnables need navigationView and the map filled above.
        navigateToInitial();
    }

    /**
     * Replaces the title with a span covering index 0 to length, so the whole title uses the
     * inherited typeface; item titles are therefore no longer plain Strings.
     */
    private void applyTypefaceToTitle(MenuItem item) {
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    /**
     * Creates the interstitial and sets its unit id without loading it, then requests a banner;
     * the banner view is switched to VISIBLE only from inside the listener override.
     */
    private void setupAds() {
        // Create the interstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_init));
        final AdView adView = (AdView) findViewById(R.id.adViewBannerAll);
        /**
         * Load ads into banner Ads
         */
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Builds a fresh AdRequest on each call; interstitialAd is null until setupAds has run in
     * onCreate.
     */
    public void requestInterstitial() {
        // Load a new interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Every button routes to onClick, which dispatches on the view id; the slider routes to
     * onSliderChanged.
     */
    private void bindClickListeners() {
        progressSlider.setOnValueChangedListener(this);
        btnBackward.setOnClickListener(this);
        btnForward.setOnClickListener(this);
        btnToggle.setOnClickListener(this);
        btnShuffle.setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);

        // Both play/pause views share onClick; their ids btn_play and bottombar_play take the same
        // path there.
        PlayPauseView bottomPauseBtn = (PlayPauseView) findViewById(R.id.bottombar_play);
        bottomPauseBtn.setOnClickListener(this);

        PlayPauseView topPauseBtn = (PlayPauseView) findViewById(R.id.btn_play);
        topPauseBtn.setOnClickListener(this);
    }


    /**
     * Launching without an action gives get(null); HashMap accepts a null key and returns null
     * here, so the library screen opens.
     */
    private void navigateToInitial() {
        Runnable initialScreen = navigationActions.get(action);
        if (initialScreen != null) {
            // The home screen lies under the start screen, as after a plain start, so that Library
            // pops back to it.
            if (initialScreen != libraryRunnable) {
                libraryRunnable.run();
            }
            initialScreen.run();
        } else {
            libraryRunnable.run();
        }
        // The styled title of the item that the first screen checked (none when a recreated
        // screen pops back to the library), so that tapping it only closes the drawer.
        if (navigationView.getCheckedItem() != null) {
            currentTitle = navigationView.getCheckedItem().getTitle();
        }
    }

    /**
     * Sets icons by menu id; it is called from the 700 ms delayed callback, so the menu shows
     * without icons until then.
     */
    private void setMenuIcons(NavigationView navigationView) {
        navigationView.getMenu().findItem(R.id.nav_library).setIcon(R.drawable.ic_music_note_black);
        navigationView.getMenu().findItem(R.id.nav_newalbums).setIcon(R.drawable.ic_music_album);
        navigationView.getMenu().findItem(R.id.nav_newsinger).setIcon(R.drawable.ic_singeapp);
        navigationView.getMenu().findItem(R.id.nav_production).setIcon(R.drawable.ic_library_music);
        navigationView.getMenu().findItem(R.id.nav_playlists).setIcon(R.drawable.ic_playlistmusic);
        navigationView.getMenu().findItem(R.id.nav_radio).setIcon(R.drawable.ic_radio);
        navigationView.getMenu().findItem(R.id.nav_download).setIcon(R.drawable.ic_file_download);
        navigationView.getMenu().findItem(R.id.nav_requestsong).setIcon(R.drawable.ic_request);
        navigationView.getMenu().findItem(R.id.nav_setting).setIcon(R.drawable.ic_settings);
        navigationView.getMenu().findItem(R.id.nav_rateapp).setIcon(R.drawable.ic_rate_app);
        navigationView.getMenu().findItem(R.id.nav_facebookpage).setIcon(R.drawable.ic_likefacebook);
    }

    private void setNavigationListener(NavigationView navigationView) {
        // Always returns true so the tapped item is shown as selected, even when it was the
        // current screen and only the drawer closes.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem menuItem) {
                if (!currentTitle.equals(menuItem.getTitle())) {
                    handleMenuItem(menuItem);
                } else {
                    drawerLayout.closeDrawers();
                }
                return true;
            }
        });
    }

    /**
     * Maps the tapped id to a screen Runnable, then collapses the player panel if it is open,
     * checks the item, closes the drawer, and runs the Runnable after 350 ms.
     */
    private void handleMenuItem(MenuItem menuItem) {
        // Cleared first so an id outside the switch leaves it null and nothing is scheduled.
        pendingAction = null;
        // Set even for the rate-app and Facebook items. For example, tapping rate-app twice opens
        // the store once; the second tap only closes the drawer.
        currentTitle = menuItem.getTitle();

        switch (menuItem.getItemId()) {
            case R.id.nav_library:
                pendingAction = libraryRunnable;
                break;
            case R.id.nav_newalbums:
                pendingAction = newAlbumsRunnable;
                break;
            case R.id.nav_newsinger:
                pendingAction = newSingerRunnable;
                break;
            case R.id.nav_production:
                pendingAction = productionRunnable;
                break;
            case R.id.nav_radio:
                pendingAction = radioRunnable;
                break;
            case R.id.nav_playlists:
                pendingAction = playlistsRunnable;
                break;
            case R.id.nav_download:
                pendingAction = downloadRunnable;
                break;
            case R.id.nav_requestsong:
                pendingAction = requestRunnable;
                break;
            case R.id.nav_rateapp:
                pendingAction = rateAppRunnable;
                break;
            case R.id.nav_facebookpage:
                pendingAction = facebookRunnable;
                break;
            case R.id.nav_setting:
                pendingAction = settingRunnable;
                break;
        }

        if (pendingAction != null) {
            if (panelExpanded) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            menuItem.setChecked(true);
            drawerLayout.closeDrawers();
            // A new Handler on the main thread; the callback runs the screen of this tap.
            final Runnable screen = pendingAction;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A screen switch after the state is saved would throw, so onResume runs it.
                    if (getSupportFragmentManager().isStateSaved()) {
                        resumeAction = screen;
                    } else {
                        screen.run();
                    }
                }
            }, 350);
        }
    }

    /**
     * If any screens were stacked, pops them all, down to the fragment that was replaced in
     * without a back-stack entry. For example, albums then singers gives two entries, and both are
     * popped. With an empty stack, it replaces the content with LibraryFragment tagged
     * "HomeFragment"; commitAllowingStateLoss lets this commit even after state is saved.
     */
    private Runnable libraryRunnable = new Runnable() {
        public void run() {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                navigationView.getMenu().findItem(R.id.nav_library).setChecked(true);
                LibraryFragment homeFragment = LibraryFragment.newInstance("navigate_all_song");
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment, homeFragment, "HomeFragment");
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    };
    /**
     * Every screen Runnable from here on checks its own menu item, replaces the content fragment
     * with a new instance, and records a back-stack entry. Repeated switching grows the stack:
     * albums, singers, then albums again gives three entries.
     */
    private Runnable newSingerRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newsinger).setChecked(true);
            AllSingerFragment fragmentNewSinger = new AllSingerFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, fragmentNewSinger)
                    .commit();
        }
    };
    private Runnable newAlbumsRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_newalbums).setChecked(true);
            NewAlbumsFragment fragmentNewAlbums = new NewAlbumsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, fragmentNewAlbums)
                    .commit();
        }
    };

    private Runnable productionRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_production).setChecked(true);
            AllProductionFragment fragmentAllProduction = new AllProductionFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, fragmentAllProduction)
                    .commit();
        }
    };

    private Runnable playlistsRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_playlists).setChecked(true);
            PlaylistFragment fragmentPlaylist = new PlaylistFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, fragmentPlaylist)
                    .commit();
        }
    };

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_download).setChecked(true);
            DownloadedSongsFragment downloadFragment = new DownloadedSongsFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, downloadFragment)
                    .commit();
        }
    };

    private Runnable radioRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_radio).setChecked(true);
            KhmerRadioFragment newRadioFragment = new KhmerRadioFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, newRadioFragment)
                    .commit();
        }
    };

    private Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_requestsong).setChecked(true);
            RequestSongFragment requestFragment = new RequestSongFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, requestFragment)
                    .commit();
        }
    };

    private Runnable settingRunnable = new Runnable() {
        @Override
        public void run() {
            navigationView.getMenu().findItem(R.id.nav_setting).setChecked(true);
            SettingFragment settingFragment = new SettingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.fragment, settingFragment)
                    .commit();
        }
    };
    /**
     * Opens the store page built from this app's package name; if no activity handles the market
     * URI, the ActivityNotFoundException is caught instead of crashing.
     */
    private Runnable rateAppRunnable = new Runnable() {
        @Override
        public void run() {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
            }
        }
    };
    private Runnable facebookRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("fb://page/123456789012345"));

            // Fall back to the web page when no app handles the link
            PackageManager packageManager = getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities.size() == 0)
                intent.setData(Uri.parse("https://www.facebook.com/pages/123456789012345"));
            startActivity(intent);
        }
    };

    /**
     * instanceof is false for null, so an empty container returns false and the home button will
     * not open the drawer.
     */
    private boolean isFragmentScreen() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        return fragment instanceof LibraryFragment ||
                fragment instanceof NewAlbumsFragment ||
                fragment instanceof AllSingerFragment ||
                fragment instanceof AllProductionFragment ||
                fragment instanceof PlaylistFragment ||
                fragment instanceof KhmerRadioFragment ||
                fragment instanceof DownloadedSongsFragment ||
                fragment instanceof RequestSongFragment ||
                fragment instanceof SettingFragment;
    }

    // Request Permission At Runtime
    public void requestStoragePermission() {
        // Asks only on API 23 and above, and only when read access is missing, yet requests both
        // read and write; 2909 is the request code matched in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23 &&
                ActivityCompat.checkSelfPermission(this, permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
            this.requestPermissions(
                    new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE},
                    2909);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2909:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // ApplicationPlayer.initialized is static and set true before the ad is scheduled, so a
        // later onStart, for example after returning from another activity, does not schedule it
        // again while the flag stays set.
        if (!ApplicationPlayer.initialized && launchCount > 0) {
            ApplicationPlayer.initialized = true;
            launchCount--;
            ApplicationPlayer.showAdAfterDelay(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events flow only while the activity is in the foreground; restoreLastSong runs after
        // registration.
        registerEvents();
        restoreLastSong();
        if (resumeAction != null) {
            resumeAction.run();
            resumeAction = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterEvents();
    }

    @Override
    protected void onDestroy() {
        // Unregisters again in case onPause did not run, then saves playback state through
        // context only when the player is idle.
        unregisterEvents();

        if (PlaybackManager.getInstance().isIdle()) {
            PlaybackManager.getInstance().saveState(context, true, true);
        }
        super.onDestroy();
    }

    /**
     * Never calls super, so back never pops the fragment back stack; only libraryRunnable pops it.
     */
    @Override
    public void onBackPressed() {
        // An expanded player panel takes priority: the press only collapses it and does not count
        // toward exiting.
        if (panelExpanded) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            // A second back press within 1.5 seconds goes to the home screen
            if (backPressedOnce) {
                // Opens the launcher's home screen and finishes this activity instead of just
                // closing it.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return;
            }
            backPressedOnce = true;
            SpannableString spannableString = new SpannableString(getString(R.string.closeApp));
            spannableString.setSpan(new CustomTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            Toast.makeText(this, spannableString, Toast.LENGTH_LONG).show();
            // Example: presses at 0 s and 1.2 s exit the app; presses at 0 s and 2 s show the
            // toast twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1500);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Previous, play/pause and next do nothing when there is no current song; shuffle and
        // repeat toggle even without one.
        switch (id) {
            // When Plays Top
            case R.id.btn_backward:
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
            case R.id.btn_suffel:
                // The selected state is flipped first, and every later write reads it back, so
                // PlaybackManager, preferences and the icon tint always agree.
                view.setSelected(!view.isSelected());
                PlaybackManager.getInstance().shuffle = view.isSelected();
                SortPreferences.saveShuffle(context, view.isSelected());
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;
            case R.id.btn_toggle:
                view.setSelected(!view.isSelected());
                // Only two repeat values come from here: 1 when selected, 0 otherwise.
                PlaybackManager.getInstance().repeatMode = view.isSelected() ? 1 : 0;
                SortPreferences.saveRepeatMode(context, view.isSelected() ? 1 : 0);
                AppUtils.tintIcon(context, (ImageView) view, view.isSelected());
                break;
            // When Plays Below
            case R.id.bottombar_play:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    PlayPauseEvent(view);
                }
                break;
            case R.id.bottombar_moreicon:
                if (PlaybackManager.getInstance().getCurrentSong() != null) {
                    showAddToMenu(this, PlaybackManager.getInstance().getCurrentSong());
                }
                break;
            // Opens the bottom sheet whether or not a song is loaded.
            case R.id.bottombar_img_Favorite:
                CustomBottomSheet customBottomSheet = CustomBottomSheet.getInstance();
                customBottomSheet.show(getSupportFragmentManager(), "Custom Bottom Sheet");
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button collapses the player panel or opens the drawer
        switch (item.getItemId()) {
            // The home button collapses an expanded panel first; otherwise it opens the drawer
            // only when a known screen fills the container.
            case android.R.id.home:
                if (panelExpanded) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else if (isFragmentScreen()) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEvent(int i, Object... o) {
        // Only progress, song and play-state events refresh the controls; others are ignored.
        if (i == EventManager.EVENT_PROGRESS_UPDATED
                || i == EventManager.EVENT_SONG_UPDATED
                || i == EventManager.EVENT_PLAY_STATE_CHANGED) {
            // The flag is true only for a play-state event whose second argument is Boolean true;
            // the && keeps o[1] from being read for the other two events.
            updateControls((i == EventManager.EVENT_PLAY_STATE_CHANGED) && (Boolean) o[1]);
        }
    }

    @Override
    public void onSongChanged(Object... args) {
    }

    @Override
    public void onSliderChanged(int value) {
        // The slider value is treated as a percentage: 25 becomes 0.25f. The float divisor avoids
        // integer division, where 25 / 100 would be 0.
        PlaybackManager.getInstance().seekToFraction(value / 100f);
    }
}
