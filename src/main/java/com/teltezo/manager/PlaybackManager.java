/*
 * Drives a single MediaPlayer through a song queue kept in SortPreferences, and holds the audio
 * focus, a partial wake lock, a repeating progress timer and the bass boost and equalizer effects
 * attached to the player's audio session. play() resets the player, points it at a remote or local
 * path and prepares it asynchronously. onPrepared and every focus change then go through
 * updateVolumeAndResume, which starts playback once playWhenReady is set and focus allows. Song
 * completion and the next and previous calls pick an index from shuffle and repeatMode and call
 * play() again. The integer playbackState, the idle flag and the static shuffle and repeatMode are
 * shared by all these paths, and progressListener must be set before any of them runs.
 */
package com.teltezo.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.teltezo.ApplicationPlayer;
import com.teltezo.database2.DatabaseManager;
import com.teltezo.listener.PlaybackListener;
import com.teltezo.model.SongDetail;
import com.teltezo.utility.AppUtils;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackManager
        implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,EventManager.PlayerEventListener {

    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance from any
     * thread.
     */
    private static volatile PlaybackManager instance = null;

    private final static int FOCUS_NO_FOCUS = 0;

    private final static int FOCUS_LOSS_TRANSIENT_CAN_DUCK = 1;

    private final static int FOCUS_HAVE_FOCUS = 2;

    /**
     * Static, so it applies to every caller; advanceTrack checks it before repeatMode, so shuffle
     * also overrides repeat-one.
     */
    public static boolean shuffle = false;

    /**
     * In this class onCompletion and advanceTrack read it: 0 stops once the last song finishes, 1
     * replays the same song when it completes (without shuffle), and any other value wraps to the
     * first song.
     */
    public static int repeatMode = 0;

    private long totalBytes;
    private long bytesRead;

    public float progress = 0;
    private int positionMs = 0;

    public boolean bassBoostSupported;
    public boolean equalizerSupported;
    public BassBoost bassBoost;
    public Equalizer equalizer;

    private int pendingTicks = 0;
    private int idCounter = 0;

    private Context context;
    /**
     * Integer state code handed to progressListener.onStateChanged: play sets 6 while preparing,
     * updateVolumeAndResume and resume set 3, pause sets 2, and stop or a failed load set 0. Other
     * code here compares it against 3 and 0.
     */
    private int playbackState;

    public SharedPreferences preferences;
    /**
     * FOCUS_NO_FOCUS, FOCUS_LOSS_TRANSIENT_CAN_DUCK, FOCUS_HAVE_FOCUS.
     **/
    private int audioFocusState = FOCUS_NO_FOCUS;

    /**
     * Set by pause, stop, a failed load and the end of the queue, and cleared by play and resume;
     * the progress tick and play's same-song shortcut both read it.
     */
    private boolean idle = true;

    private boolean skipPending = false;

    private AudioManager audioManager;

    private PowerManager.WakeLock wakeLock;

    /**
     * Null only between a full teardown (stop(true) or the repeat-one path in advanceTrack) and
     * the next play(), which recreates it through createPlayer.
     */
    public MediaPlayer mediaPlayer = null;

    private Timer progressTimer = null;

    /**
     * Guards progressTimer, so starting and cancelling the timer from different threads leaves at
     * most one timer scheduled.
     */
    private final Object timerLock = new Object();

    private final Object progressLock = new Object();

    /**
     * Called without null checks by play, pause, resume, updateVolumeAndResume and the progress
     * tick, so it must be set before the first song plays.
     */
    private PlaybackListener progressListener;

    /**
     * One-shot request to start playback: play sets it and updateVolumeAndResume clears it on the
     * first call that finds audio focus. Later focus gains therefore only restore the volume and
     * do not restart a paused song.
     */
    private boolean playWhenReady;

    /**
     * Position in SortPreferences.playlist of the song being played; next, previous and shuffle
     * move it, and play copies it to SortPreferences.currentIndex.
     */
    public int queueIndex;
    /**
     * Persisted by saveState; nothing in this class changes it from -1.
     */
    public int lastIndex = -1;
    public int positionSeconds = 0;

    /**
     * Lazily creates the one shared instance; the local copy means the volatile field is read only
     * once on the common path.
     */
    public static PlaybackManager getInstance() {
        PlaybackManager localInstance = instance;
        if (localInstance == null) {
            synchronized (PlaybackManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PlaybackManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Reads ApplicationPlayer.appContext, so the application must have set it before the first
     * getInstance call; the player and effects are built right away.
     */
    public PlaybackManager() {
        context = ApplicationPlayer.appContext;

        initialize();
    }

    private void initialize() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // CPU-only wake lock, taken while a song loads or plays and released on pause or full
        // teardown.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Not reference counted, so one release undoes any number of acquires; the isHeld checks
        // below keep the calls balanced as well.
        wakeLock.setReferenceCounted(false);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        createPlayer();
    }

    private void createPlayer() {
        if (mediaPlayer == null){

        }
        mediaPlayer = new MediaPlayer();

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // The player also holds its own partial wake lock while playing, which requires the
        // WAKE_LOCK permission.
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        initEffects();
    }

    public int getAudioSessionId() {
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        }
        return -1;
    }

    /**
     * Attaches new effects to the current audio session and restores their saved settings. Any
     * exception, for example on a device without the effect, just marks that effect unsupported,
     * and the other methods and savePreferences check that flag.
     */
    private void initEffects() {
        try {
            bassBoost = new BassBoost(1, getAudioSessionId());
            bassBoost.setEnabled(preferences.getBoolean("bassBoost", false));
            setBassBoostStrength(preferences.getInt("bassBoostStrength", 0));
            bassBoostSupported = true;
        } catch (Exception e) {

            bassBoostSupported = false;
        }
        try {
            equalizer = new Equalizer(1, getAudioSessionId());
            equalizer.setEnabled(preferences.getBoolean("equalizer", false));
            setEqualizerPreset(preferences.getInt("equalizerPreset", 0));
            equalizerSupported = true;
        } catch (Exception e) {
            equalizerSupported = false;
        }
    }

    /**
     * Reads the settings from the live effect objects, so it must run before they are released; an
     * unsupported effect has its keys removed so initEffects falls back to its defaults next time.
     */
    public void savePreferences() {
        SharedPreferences.Editor editor = getInstance().preferences.edit();
        if (bassBoostSupported) {
            editor.putBoolean("bassBoost", isBassBoostEnabled());
            editor.putInt("bassBoostStrength", getBassBoostStrength());
        } else {
            editor.remove("bassBoost");
            editor.remove("bassBoostStrength");
        }
        if (equalizerSupported) {
            editor.putBoolean("equalizer", isEqualizerEnabled());
            editor.putInt("equalizerPreset", getEqualizerPreset());
        } else {
            editor.remove("equalizer");
            editor.remove("equalizerPreset");
        }
        editor.apply();
    }

    public boolean isBassBoostSupported() {
        return bassBoostSupported;
    }

    /**
     * Flips the live enabled flag and returns the new value; the value is stored only when
     * savePreferences next runs.
     */
    public boolean toggleBassBoost() {
        boolean enabled = !(bassBoost.getEnabled());
        bassBoost.setEnabled(enabled);
        return enabled;
    }

    public boolean isBassBoostEnabled() {
        // Returns false rather than failing when the effect is unsupported or was released and set
        // to null.
        return bassBoostSupported && bassBoost != null && bassBoost.getEnabled();
    }

    public void setBassBoostStrength(int strength) {
        bassBoost.setStrength((short) strength);
    }

    /**
     * getRoundedStrength can differ from the value passed to setBassBoostStrength when the device
     * supports fewer strength steps; 0 when there is no effect.
     */
    public int getBassBoostStrength() {
        return bassBoost == null ? 0 : (int) bassBoost.getRoundedStrength();
    }

    public boolean toggleEqualizer() {
        boolean enabled = !(equalizer.getEnabled());
        equalizer.setEnabled(enabled);
        return enabled;
    }

    public boolean isEqualizerSupported() {
        return equalizerSupported;
    }

    public void setEqualizerPreset(int index) {
        equalizer.usePreset((short) index);
    }

    public boolean isEqualizerEnabled() {
        return equalizerSupported && equalizer != null && equalizer.getEnabled();
    }

    public short getEqualizerPreset() {
        return equalizer.getCurrentPreset();
    }

    /**
     * Preset indexes run from 0 to getNumberOfPresets() - 1, so names[i] is the name that
     * setEqualizerPreset(i) selects.
     */
    public String[] getPresetNames() {
        String[] names = new String[equalizer.getNumberOfPresets()];
        for (short i = 0; i < names.length; i++) {
            names[i] = equalizer.getPresetName(i);
        }
        return names;
    }

    private void acquireWakeLock() {
        if (wakeLock.isHeld()) {
            return;
        }
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (!wakeLock.isHeld()) {
            return;
        }
        wakeLock.release();
    }

    @Override
    public void onEvent(int id, Object... args) {

    }

    @Override
    public void onSongChanged(Object... args) {
    }

    public void setProgressListener(PlaybackListener progressListener) {
        this.progressListener = progressListener;
    }

    public int nextId() {
        return idCounter++;
    }

    /**
     * True when a player exists and the song has the same id as SortPreferences.currentSong; the
     * player's state is not checked, so a paused or stopped current song also counts.
     */
    public boolean isReadyFor(SongDetail song) {

        if (mediaPlayer != null && song != null && SortPreferences.currentSong != null &&
                SortPreferences.currentSong.getId().equals(song.getId())) {
            return true;
        }
        return false;
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getDuration();
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * A manual skip: announce is false, so repeat-one still moves on and reaching the end of the
     * queue wraps instead of stopping.
     */
    public void playNext(){

        advanceTrack(false);
    }

    public void playPrevious() {

        List<SongDetail> playlist = SortPreferences.playlist;
        if (playlist != null) {

            // Move index backward.
            queueIndex -= 1;

            // Wrap to the last song.
            if (queueIndex < 0) {
                // For example, with five songs and queueIndex 0 the index becomes -1 and then 4.
                queueIndex = playlist.size() - 1;
            }
            // An empty playlist leaves the index at -1, so this check skips playing.
            if (queueIndex >= 0 && queueIndex < playlist.size()) {
                skipPending = true;

                resetProgress();
                play(playlist.get(queueIndex));
            }
        }
    }

    /**
     * Returns false only when the song has no path or loading throws; otherwise the song is
     * loading or already current, and a new load actually starts later in updateVolumeAndResume
     * once onPrepared fires.
     */
    public boolean play(SongDetail song) {

        if (TextUtils.isEmpty(song.getPath())) {

            return false;
        }
        // If the current song was requested, just resume playback in case it was
        // paused. A song restored at start or left in a player that stop reset (state 0: nothing
        // loaded) is loaded like any other.
        if (mediaPlayer != null && playbackState != 0 && SortPreferences.currentSong != null && song.getId().equals(SortPreferences.currentSong.getId())) {

            if (idle) {
                resume(song);
            }
            return true;
        }
        // Makes the coming onPrepared start playback rather than only adjust the volume.
        playWhenReady = true;
        skipPending = false;

        requestAudioFocus();

        // Resets the player to its idle state, which setDataSource below requires, and pauses the
        // previous song while currentSong still refers to it.
        stop(false);

        SortPreferences.currentSong = song;
        SortPreferences.currentIndex = queueIndex;

        // Songs from the server are streamed from the remote assets URL; a song with an empty
        // server id is a local file, and its path is used as is.
        String file = "http://songs.example/web/assets/music/" + song.getPath();

        if (song.getServerId().isEmpty()){
            file = song.getPath();
        }

        playbackState = 6;
        progressListener.onStateChanged(playbackState);

        try {
            if (mediaPlayer == null){
                createPlayer();
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(file);

            // No completion listener while preparing; updateVolumeAndResume attaches it only when
            // playback starts, so an error during preparation cannot advance the queue.
            mediaPlayer.setOnCompletionListener(null);

            // Returns at once; on success onPrepared continues the sequence.
            mediaPlayer.prepareAsync();

            acquireWakeLock();
        } catch (Exception e) {
            // currentSong still points at the song that failed to load, but with state 0 the
            // same-song shortcut above does not treat it as loaded.
            if (mediaPlayer != null) {

                idle = true;
                playbackState = 0;
                releaseWakeLock();
            }
            return false;
        }
        idle = false;
        positionMs = 0;

        EventManager.getInstance().postEvent(EventManager.songChanged, song);
        if (SortPreferences.currentSong != null) {
            // Starts the player service for the new song; stop(true) is what stops it again.
            Intent i = new Intent(ApplicationPlayer.appContext, MusicPlayerService.class);
            ApplicationPlayer.appContext.startService(i);
        } else {
            Intent i = new Intent(ApplicationPlayer.appContext, MusicPlayerService.class);
            ApplicationPlayer.appContext.stopService(i);
        }
        // Records the play on a background thread so the database write does not hold up the
        // caller.
        recordPlayAsync(ApplicationPlayer.appContext, song);

        EventManager.getInstance().dispatchEvent(EventManager.songStarted, song);

        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Queues of one song stop and tear down the player unless repeat-one is on.
        if (SortPreferences.playlist != null && (SortPreferences.playlist.size() > 1 || repeatMode == 1)) {
            advanceTrack(true);
        } else {
            // For example, a one-song queue with repeatMode 0 ends here and releases the player,
            // so the next play() builds a new one; a null playlist ends the same way.
            stop(true);
        }

    }

    /**
     * Playback starts only if audio focus is held; otherwise playWhenReady stays set, and a later
     * updateVolumeAndResume call that finds focus starts the song.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        updateVolumeAndResume();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Returning false reports the error as unhandled; MediaPlayer then calls the completion
     * listener, which is attached only once playback has started.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Maps the system change onto audioFocusState and then lets updateVolumeAndResume act on it: a
     * full or transient loss pauses a playing song, a duckable loss lowers the volume, and a gain
     * restores full volume. Other values leave audioFocusState as it was.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck ? FOCUS_LOSS_TRANSIENT_CAN_DUCK : FOCUS_NO_FOCUS;

            // We have lost focus. If we can duck (low playback volume), we can keep playing.
            // Otherwise, we need to pause the playback.
            if (playbackState == 3 && !canDuck) {
                skipPending = true;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = FOCUS_HAVE_FOCUS;
        }

        updateVolumeAndResume();
    }

    /**
     * Applies audioFocusState to the player and starts a pending play request; it runs both after
     * preparation and on every focus change.
     */
    public void updateVolumeAndResume() {

        if (audioFocusState == FOCUS_NO_FOCUS) {

            if (playbackState == 3) {
                pause(getCurrentSong());
            }

        } else {

            if (audioFocusState == FOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                // Lower the volume, keep playing.
                if (mediaPlayer != null) {
                    // Ducking keeps playing at 20% volume on both channels.
                    mediaPlayer.setVolume(0.2f, 0.2f);
                }
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
            }

            if (playWhenReady) {
                if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    startProgressTimer();
                    // From here on, reaching the end of the song runs onCompletion.
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.start();
                    playbackState = 3;
                    progressListener.onStateChanged(playbackState);
                    EventManager.getInstance().postEvent(EventManager.playStateChanged, SortPreferences.currentSong.getId(), Boolean.FALSE);
                }
                // Cleared even if the player was already playing, so each request is used only
                // once.
                playWhenReady = false;
            }
        }
    }

    /**
     * A denied request leaves audioFocusState at no focus, and onPrepared then holds the start
     * back.
     */
    private void requestAudioFocus() {

        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = FOCUS_HAVE_FOCUS;
        } else {
            audioFocusState = FOCUS_NO_FOCUS;
        }
    }

    /**
     * Picks and plays the next song. announce is true when called from onCompletion and false for
     * a manual skip; without shuffle, only a completion honours repeat-one or stops at the end of
     * the queue under repeatMode 0.
     */
    private void advanceTrack(boolean announce){

        List<SongDetail> playlist = SortPreferences.playlist;
        if (playlist != null) {

            if (shuffle) {
                // In shuffle mode we randomly pick the next song to play.
                queueIndex = new Random().nextInt(playlist.size());
                // stop(false) sets state 0 first, so play reloads the song even when the random
                // index repeats the current one; with four songs nextInt returns 0 to 3.
                stop(false);
                play(playlist.get(queueIndex));
            } else if (announce && repeatMode == 1) {
                stop(false);
                try {
                    // Repeat-one releases the player and its effects, their settings saved, so
                    // play() builds fresh ones.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    savePreferences();
                    if (bassBoost != null) {
                        bassBoost.release();
                    }
                    if (equalizer != null) {
                        equalizer.release();
                    }
                } catch (Exception e) {}
                // queueIndex is left unchanged, so the same song is loaded again from the start.
                play(playlist.get(queueIndex));
            } else {
                // Determine the next song index.
                queueIndex++;

                // Wrap to the first song, if necessary.
                if (queueIndex >= playlist.size()) {
                    // For example, with three songs index 2 becomes 3 and wraps to 0.
                    queueIndex = 0;

                    // Only the timer, the idle flag and the progress are reset here; the song at
                    // index 0 is not loaded.
                    if (announce && repeatMode == 0) {

                        // The queue finished playing; stop at the end.
                        if (mediaPlayer != null){
                            cancelProgressTimer();
                            idle = true;
                            resetProgress();
                            EventManager.getInstance().postEvent(EventManager.playStateChanged, SortPreferences.currentSong.getId(), Boolean.TRUE);
                        }
                        return;
                    }
                }
                // Guards the empty playlist, where even index 0 is out of range.
                if (queueIndex >= 0 && queueIndex < playlist.size()) {
                    skipPending = true;
                    resetProgress();
                    play(playlist.get(queueIndex));
                }
            }
        }
    }

    /**
     * Clears all three views of the position; the next timer tick refills them from the player.
     */
    public void resetProgress() {
        positionMs = 0;
        progress = 0;
        positionSeconds = 0;
    }

    /**
     * Pauses only the current song: a null song, a missing player or an id that differs from
     * SortPreferences.currentSong returns false without touching anything.
     */
    public boolean pause(SongDetail song) {
        if (song == null ||
                mediaPlayer == null ||
                song == null ||
                SortPreferences.currentSong == null || !SortPreferences.currentSong.getId().equals(song.getId())) {
            return false;
        }
        cancelProgressTimer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
                releaseWakeLock();
            }
            idle = true;
            playbackState = 2;
            progressListener.onStateChanged(playbackState);

            EventManager.getInstance().postEvent(EventManager.playStateChanged, SortPreferences.currentSong.getId(), Boolean.FALSE);
        } catch (Exception e) {
            // On failure the wake lock and idle flag are handled as for a stopped song, but
            // playbackState keeps its old value.
            idle = true;
            releaseWakeLock();
            return false;
        }
        return true;
    }

    /**
     * Restarts the current song from where it was paused, with the same id checks as pause.
     */
    public boolean resume(SongDetail song) {

        if (mediaPlayer == null ||
                song == null ||
                SortPreferences.currentSong == null ||
                (SortPreferences.currentSong != null && !SortPreferences.currentSong.getId().equals(song.getId()))) {
            return false;
        }
        try {
            startProgressTimer();

            if (mediaPlayer != null) {
                mediaPlayer.start();
                acquireWakeLock();
            }
            idle = false;
            playbackState = 3;
            progressListener.onStateChanged(playbackState);
            EventManager.getInstance().postEvent(EventManager.playStateChanged, SortPreferences.currentSong.getId(), Boolean.FALSE);
        } catch (Exception e) {

            // On failure idle and playbackState keep their values.
            return false;
        }

        return true;
    }

    private void cancelProgressTimer() {
        synchronized (timerLock) {
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
            }
        }
    }

    /**
     * Schedules the position poll with no delay and a 17 ms period on the Timer's own thread; each
     * tick hands the work to AppUtils.post, which then reads the player and notifies
     * progressListener.
     */
    private void startProgressTimer() {
        synchronized (timerLock) {
            // A cancelled Timer cannot be scheduled again, so any old one is dropped and a new
            // Timer is made.
            if (progressTimer != null) {
                try {
                    progressTimer.cancel();
                    progressTimer = null;
                } catch (Exception e) {
                }
            }
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (progressLock) {
                        AppUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                if (SortPreferences.currentSong == null || mediaPlayer == null){
                                    return;
                                }

                                try {
                                    // A paused or stopped song keeps its last position; ticks do
                                    // nothing until resume or a new start clears idle.
                                    if (idle) {
                                        return;
                                    }
                                    if (pendingTicks != 0) {
                                        pendingTicks--;
                                        return;
                                    }

                                    int newPosition;
                                    float newProgress;
                                    if (mediaPlayer != null) {
                                        newPosition = mediaPlayer.getCurrentPosition();
                                        newProgress = (float) positionMs / (float) mediaPlayer.getDuration();
                                    } else {

                                        newPosition = (int) (bytesRead / 48.0f);
                                        newProgress = (float) bytesRead / (float) totalBytes;
                                        if (newPosition == positionMs) {
                                            return;
                                        }
                                    }
                                    positionMs = newPosition;
                                    progress = newProgress;
                                    // For example, positionMs 83500 gives positionSeconds 83. Any
                                    // exception on a tick, such as reading a player in the wrong
                                    // state, is dropped, and the next tick tries again.
                                    positionSeconds = positionMs / 1000;
                                    progressListener.onProgressChanged();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }, 0, 17);
        }
    }

    /**
     * Seeks to a fraction of the song's length: percent 0.25 of a 200000 ms song seeks to 50000
     * ms. The target is also stored in positionMs before the next tick reads the player.
     */
    public boolean seekToFraction(float percent) {
        
        if (mediaPlayer == null) {
            return false;
        }

        try {

            if (mediaPlayer != null){
                // Move the index to the given offset.
                int positionMs = (int) ((float) mediaPlayer.getDuration() * percent);
                mediaPlayer.seekTo(positionMs);

                this.positionMs = positionMs;
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public SongDetail getCurrentSong(){
        return SortPreferences.currentSong;
    }

    public void playQueue(List<SongDetail> queue, Integer index){

        queueIndex = index;

        if (queue == null || (queue.size() < 1))
            return;

        SortPreferences.playlist = queue;
        SortPreferences.currentIndex = queueIndex;
        // play's same-song shortcut applies here too, so choosing the song that is already loaded
        // resumes it instead of restarting it.
        play(queue.get(queueIndex));

    }

    /**
     * Persists the current song and both indexes, then stops; closeStream true also tears down the
     * player, the effects, the audio focus and the service.
     */
    public void saveState(Context context, boolean postOnFinish, boolean closeStream){


        SortPreferences.saveSong(context, getCurrentSong());
        SortPreferences.saveLastIndex(context, lastIndex);
        SortPreferences.saveQueueIndex(context, queueIndex);

        stop(closeStream);
    }

    /**
     * Stops the current song and clears its state. With destroyInstance false the player stays
     * allocated in its reset state, ready for the next setDataSource.
     */
    public void stop(boolean destroyInstance) {

        // If a current song exists, pausing it first cancels the timer, releases the wake lock and
        // notifies listeners.
        pause(getCurrentSong());

        if (mediaPlayer != null) {
            try {
                // Each call is wrapped on its own, so a failure in one does not skip the other.
                mediaPlayer.reset();
            } catch (Exception e) {
            }
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
        }
        cancelProgressTimer();

        idle = true;
        playbackState = 0;


        // Full teardown: releases the player and effects, saves effect settings before the effects
        // are released, gives up audio focus and stops the service. After this, play() has to
        // recreate the player.
        if (destroyInstance) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                releaseWakeLock();
                savePreferences();
                if (bassBoost != null) {
                    bassBoost.release();
                    bassBoost = null;
                }
                if (equalizer != null) {
                    equalizer.release();
                    equalizer = null;
                }
            }
            // Focus is given up only on full teardown; stop(false) keeps it for the next song.
            audioManager.abandonAudioFocus(this);
            Intent i = new Intent(ApplicationPlayer.appContext, MusicPlayerService.class);
            ApplicationPlayer.appContext.stopService(i);
        }
    }

    /**
     * Synchronized on this instance; the database write itself runs later on AsyncTask's thread
     * pool, and an exception there is only printed.
     */
    public synchronized void recordPlayAsync(Context context, final SongDetail song) {

        class RecordPlayTimeTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected Void doInBackground(Void... urls) {

                DatabaseManager manager = null;
                try {
                    manager = DatabaseManager.getInstance(context);
                    manager.notifyTrack(song);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        RecordPlayTimeTask timeTaskTask = new RecordPlayTimeTask();
        // executeOnExecutor exists from API 11; the thread pool lets this task run beside others
        // instead of waiting behind them on the serial default executor.
        if (Build.VERSION.SDK_INT > 11) {
            timeTaskTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            timeTaskTask.execute();
        }
    }
}
