/*
 * Sets up process-wide state when the application starts and exposes it through static fields: the
 * application context, a main-thread Handler, the display size and density, the image loader, a
 * bundled database copied out of the assets, the app name, the device's Android ID and a token
 * string. onCreate runs these steps in a fixed order, and loadScreenSize depends on appContext
 * being assigned before it runs. When cachedState is still null at startup, AppUtils.requestToken
 * is asked to obtain one. showAdAfterDelay is a static helper that works on the interstitial held
 * statically by MainActivity.
 */
package com.teltezo;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.teltezo.activities.MainActivity;
import com.teltezo.database2.DatabaseHelper;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ApplicationPlayer extends Application {
    public DatabaseHelper helper;
    public static boolean initialized = false;

    public static String authToken;
    public static String cachedState;
    public static String deviceId;
    public static String appName;

    public static Context appContext = null;
    /**
     * Volatile so that threads other than the main one see the Handler once onCreate has published
     * it.
     */
    public static volatile Handler mainHandler = null;
    /**
     * Filled in place by loadScreenSize. It stays (0, 0) if no WindowManager or Display is
     * available or the lookup throws.
     */
    public static Point screenSize = new Point();
    /**
     * Starts at 1, meaning no scaling, until onCreate replaces it with the display's density
     * factor (for example 2.0 on a 320 dpi screen).
     */
    public static float screenDensity = 1;

    /**
     * A Teltezo folder under the shared public Music directory. Building this path does not create
     * the folder.
     */
    public static final String storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) +
            File.separator + "Teltezo";
    /**
     * The same name is used for the bundled asset and for its copy in the private files directory,
     * because copyAssetToFiles reads and writes under one name.
     */
    public static String backupDbName = "backupPH.db";
    /** Base64 of the 64-byte Realm key that RealmKeyProvider stores on first use. */
    public static String realmKeyBase64 = "sDENXt8+nu5rxjjg3gM0PPEQZkbczj8xAJbGoWRrx652i+JkCNBH1bPxNry7S4N00fKuUYx5ocPPYt73wZAWqw==";

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        // Bound to the main looper rather than the current thread's looper, so work posted through
        // it runs on the UI thread whichever thread posts it.
        mainHandler = new Handler(appContext.getMainLooper());
        // Must follow the appContext assignment above. If appContext were still null, the lookup
        // would throw, the exception would be swallowed, and screenSize would stay (0, 0).
        loadScreenSize();
        screenDensity = getApplicationContext().getResources().getDisplayMetrics().density;

        // The shared ImageLoader instance has to be initialised once before it displays anything,
        // so this happens during application startup.
        initImageLoader(getApplicationContext());

        // Runs on the main thread during startup, so the first launch waits until the bundled
        // database has been copied.
        ensureDatabase();

        appName = appContext.getResources().getString(R.string.abc842947298);
        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        authToken = AppUtils.decodeBase64("YWDnAUMaQP4yHG3=");

        // Nothing in this class assigns cachedState, so in a fresh process it is null here and a
        // token request is issued.
        if (cachedState == null) {
            AppUtils.requestToken(appContext);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing unless the context is a MainActivity, the network is up and the interstitial
     * exists. After 3000 ms it loads the interstitial and registers a listener that shows the ad only
     * once it reports ready.
     */
    public static void showAdAfterDelay(Context context) {
        if(!(context instanceof MainActivity))
            return;
        if(!AppUtils.isNetworkAvailable(context))
            return;
        final MainActivity mainActivity = (MainActivity) context;
        if(MainActivity.interstitialAd == null)
            return;
        // A Handler created with no arguments uses the calling thread's looper, so callers must be
        // on a looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.requestInterstitial();
                // setAdListener replaces any earlier listener on the shared interstitial, so
                // repeated calls leave only the newest listener.
                MainActivity.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (MainActivity.interstitialAd.isLoaded()) {
                            MainActivity.interstitialAd.show();
                        }
                    }
                });
            }
        }, 3000L);
    }

    /**
     * Copies from the assets only when no file of that name exists yet. An existing file is kept
     * whatever its size or contents, so later starts keep what the app has written to it.
     */
    public void ensureDatabase() {
        File databaseFile = new File(getApplicationContext().getFilesDir(), backupDbName);
        if (!databaseFile.exists()) {
            copyAssetToFiles(backupDbName);
        }
    }

    /**
     * Copies the asset of the same name into the files directory, 1024 bytes at a time. Both
     * streams are closed on success and on error.
     */
    private void copyAssetToFiles(String destination) {
        File outFile = new File(getApplicationContext().getFilesDir(), destination);
        try (FileOutputStream fos = new FileOutputStream(outFile);
             InputStream inputStream = getAssets().open(destination)) {
            byte[] buffer = new byte[1024];
            int readCount;
            // The loop ends when read returns -1 at end of stream. For example, a 2500-byte asset
            // is written in chunks of 1024, 1024 and 452 bytes.
            while((readCount = inputStream.read(buffer))>0) {
                fos.write(buffer, 0, readCount);
            }
        } catch (IOException e) {
            // Drop the partial copy so it is made again on the next start
            File file = new File(getApplicationContext().getFilesDir(), destination);
            deleteIfExists(file.getAbsolutePath());
            e.printStackTrace();
        }
    }

    /**
     * Takes a path string and ignores the boolean result of delete, so a delete that fails is not
     * reported.
     */
    private void deleteIfExists(String destination) {
        File file = new File(destination);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Configures the shared loader with these settings: thread priority 3 (below the normal
     * priority of 5), one cached size per image in memory, MD5-hashed file names on disk, a disk
     * cache of 50 × 1024 × 1024 = 52,428,800 bytes, newest-request-first task order, and debug
     * logging.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(3);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024);
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();

        ImageLoader.getInstance().init(config.build());
    }

    /**
     * Writes the default display's size in pixels into screenSize. Below API 13 it uses getWidth
     * and getHeight, because Display.getSize exists only from API 13 onward. Any exception leaves
     * the previous value in place.
     */
    public static void loadScreenSize() {
        try {
            WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                Display display = manager.getDefaultDisplay();
                if (display != null) {
                    if (Build.VERSION.SDK_INT < 13) {
                        screenSize.set(display.getWidth(), display.getHeight());
                    } else {
                        display.getSize(screenSize);
                    }
                }
            }
        } catch (Exception ignore) {

        }
    }
}
