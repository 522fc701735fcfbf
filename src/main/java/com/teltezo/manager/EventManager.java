/*
 * Keeps an ordered set of listeners for each event id and delivers events to them either later on
 * the main thread or at once on the caller's thread. register and unregister change the shared map
 * under the instance lock. Each delivery first copies the current set under that lock, then calls
 * the listeners outside it. Because aliases share a value, a listener registered under one name
 * gets events posted under any name with the same number; PLAYBACK_STOPPED and
 * EVENT_STATE_CHANGED, for example, both reach id 1.
 */
package com.teltezo.manager;

import android.os.Handler;
import android.os.Looper;

import com.teltezo.ApplicationPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Player events by id. postEvent delivers onEvent on the main thread, dispatchEvent delivers
 * onSongChanged at once. Names in one group share a value, so every screen hears the same event.
 * The state event carries (song id, Boolean): true when the queue has played to its end.
 */
public class EventManager {

    // State
    public static final int playStateChanged = 1;
    public static final int EVENT_STATE_CHANGED = 1;
    public static final int EVENT_PLAY_STATE_CHANGED = 1;
    public static final int PLAY_STATE_CHANGED = 1;
    public static final int EVENT_PLAYBACK_STATE = 1;
    public static final int EVENT_CONTROLS_CHANGED = 1;
    public static final int EVENT_PLAYBACK_CHANGED = 1;
    public static final int EVENT_STATUS_CHANGED = 1;
    public static final int PLAYBACK_STOPPED = 1;

    // Song
    public static final int songChanged = 2;
    public static final int songStarted = 2;
    public static final int EVENT_SONG_CHANGED = 2;
    public static final int EVENT_SONG_UPDATED = 2;
    public static final int PLAYBACK_STARTED = 2;

    // Progress
    public static final int EVENT_PROGRESS = 3;
    public static final int EVENT_PROGRESS_UPDATED = 3;
    public static final int PROGRESS_CHANGED = 3;

    // Settings
    public static final int EVENT_SETTINGS_CHANGED = 4;

    /**
     * volatile makes a fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile EventManager instance = null;

    private final Map<Integer, Set<PlayerEventListener>> listeners = new HashMap<>();

    public interface PlayerEventListener {
        void onEvent(int id, Object... args);

        void onSongChanged(Object... args);
    }

    public static EventManager getInstance() {
        // Reads the volatile field once on the fast path; the lock and the second check run only
        // while no instance exists, so two callers that race still get one instance.
        EventManager localInstance = instance;
        if (localInstance == null) {
            synchronized (EventManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventManager();
                }
            }
        }
        return localInstance;
    }

    public synchronized void register(PlayerEventListener listener, int id) {
        Set<PlayerEventListener> set = listeners.get(id);
        if (set == null) {
            // LinkedHashSet keeps registration order for delivery and ignores a second register of
            // the same listener.
            set = new LinkedHashSet<>();
            listeners.put(id, set);
        }
        set.add(listener);
    }

    public synchronized void unregister(PlayerEventListener listener, int id) {
        Set<PlayerEventListener> set = listeners.get(id);
        if (set != null) {
            set.remove(listener);
        }
    }

    private synchronized List<PlayerEventListener> listenersOf(int id) {
        Set<PlayerEventListener> set = listeners.get(id);
        // A copy is returned so listeners can register or unregister while a delivery loops over
        // it; an id with no set gives an empty list.
        return set == null ? new ArrayList<PlayerEventListener>() : new ArrayList<>(set);
    }

    public void postEvent(final int id, final Object... args) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // The listeners are read when the Runnable runs, not when the event is posted, so
                // registrations made in between count.
                for (PlayerEventListener listener : listenersOf(id)) {
                    listener.onEvent(id, args);
                }
            }
        };
        // When the application's handler is not set, a new Handler on the main looper is used, so
        // delivery still happens on the main thread.
        Handler handler = ApplicationPlayer.mainHandler;
        (handler != null ? handler : new Handler(Looper.getMainLooper())).post(delivery);
    }

    public void dispatchEvent(int id, Object... args) {
        // Unlike postEvent, this runs on the caller's thread before returning, and it calls
        // onSongChanged without the id.
        for (PlayerEventListener listener : listenersOf(id)) {
            listener.onSongChanged(args);
        }
    }
}
