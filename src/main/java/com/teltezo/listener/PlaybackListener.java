/*
 * Callback for playback status changes and for playback being cleared.
 */
package com.teltezo.listener;

public interface PlaybackListener {
    void onStatusChanged(int status);
    void onCleared();
}
