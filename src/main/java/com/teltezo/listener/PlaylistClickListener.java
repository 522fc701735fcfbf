/*
 * Callback for a tapped playlist row, with the list shown, and for the row's menu button.
 */
package com.teltezo.listener;

import com.teltezo.database.Playlist;

import java.util.ArrayList;

public interface PlaylistClickListener {
    void onPlaylistClick(int position, final ArrayList<Playlist> playlists);

    void onPlaylistMenuClick(int position);

}
