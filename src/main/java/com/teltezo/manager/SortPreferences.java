/*
 * Holds the player's current song, queue and index in static fields, and saves settings to a
 * private SharedPreferences file named SortPreferences. The static fields live only in memory and
 * are shared by every caller in the process; only what goes through the save and set methods
 * persists. A song is stored as JSON through reflection over its String fields and rebuilt the
 * same way; every other setting is a single typed key. All writes use apply, so they return before
 * the value reaches disk.
 */
package com.teltezo.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltezo.model.SongDetail;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * The player's state in memory (current song, queue and position) and the saved settings: last
 * song, queue position, shuffle, repeat, the sync markers and the sort orders.
 */
public class SortPreferences {

    /**
     * Not saved; after a restart it is null until set again, while getLastSong can still return
     * the saved song.
     */
    public static SongDetail currentSong;
    public static List<SongDetail> playlist;
    public static int currentIndex;

    private static SharedPreferences getPreferences(Context context) {
        // Every method opens this one file, so all keys share one namespace; putString with a key
        // such as lastSong would overwrite the saved song.
        return context.getSharedPreferences("SortPreferences", Context.MODE_PRIVATE);
    }

    /**
     * The song is kept as JSON of its String fields, so it can be read back after a restart. A
     * null song leaves the last saved one in place.
     */
    public static void saveSong(Context context, SongDetail song) {
        if (song == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Only fields declared in SongDetail itself are seen, not inherited ones, and fields
            // of any other type than String are not saved.
            for (Field field : SongDetail.class.getDeclaredFields()) {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // org.json removes the key when put is given null, so a null field is simply
                    // absent from the saved JSON.
                    json.put(field.getName(), field.get(song));
                }
            }
            getPreferences(context).edit().putString("lastSong", json.toString()).apply();
        } catch (Exception e) {
            // On failure nothing is written, and the song saved before stays.
            e.printStackTrace();
        }
    }

    public static SongDetail getLastSong(Context context) {
        String saved = getPreferences(context).getString("lastSong", null);
        if (saved == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(saved);
            SongDetail song = new SongDetail();
            for (Field field : SongDetail.class.getDeclaredFields()) {
                // A field missing from the JSON keeps the value the no-argument constructor gave
                // it; a field that was null when saved is one such case.
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
                        && json.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(song, json.getString(field.getName()));
                }
            }
            return song;
        } catch (Exception e) {
            // Unreadable JSON or a failed field write gives null, the same result as no saved
            // song.
            return null;
        }
    }

    public static void saveLastIndex(Context context, int index) {
        getPreferences(context).edit().putInt("lastIndex", index).apply();
    }

    public static void saveQueueIndex(Context context, int index) {
        getPreferences(context).edit().putInt("queueIndex", index).apply();
    }

    public static boolean getShuffle(Context context) {
        return getPreferences(context).getBoolean("shuffle", false);
    }

    public static void saveShuffle(Context context, boolean shuffle) {
        getPreferences(context).edit().putBoolean("shuffle", shuffle).apply();
    }

    public static void setShuffle(Context context, boolean shuffle) {
        // Writes the same key as saveShuffle; both names set the shuffle flag.
        saveShuffle(context, shuffle);
    }

    /**
     * 1 repeats the current song, 0 does not.
     */
    public static int getRepeatMode(Context context) {
        return getPreferences(context).getInt("repeatMode", 0);
    }

    public static void saveRepeatMode(Context context, int repeatMode) {
        getPreferences(context).edit().putInt("repeatMode", repeatMode).apply();
    }

    public static void setRepeatMode(Context context, int repeatMode) {
        saveRepeatMode(context, repeatMode);
    }

    public static String getString(Context context, String key) {
        // A missing key gives an empty string, not null.
        return getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static Boolean getProductionSort(Context context) {
        // Sort orders that were never set read as false.
        return getPreferences(context).getBoolean("productionSort", false);
    }

    public static void setProductionSort(Context context, Boolean ascending) {
        getPreferences(context).edit().putBoolean("productionSort", ascending).apply();
    }

    public static Boolean getRadioSort(Context context) {
        return getPreferences(context).getBoolean("radioSort", false);
    }

    public static void setRadioSort(Context context, Boolean ascending) {
        getPreferences(context).edit().putBoolean("radioSort", ascending).apply();
    }
}
