/*
 * Callback for playback state changes and for each progress tick.
 */
package com.teltezo.listener;

public interface PlaybackListener {
    void onStateChanged(int state);
    void onProgressChanged();
}
