/*
 * Callback for a refreshed playlist list of a category and for choosing one album by id.
 */
package com.teltezo.listener;

import com.teltezo.database.Playlist;

import java.util.ArrayList;

public interface PlaylistClickListener {
    void onAlbumsUpdated(int categoryId, final ArrayList<Playlist> playlists);

    void onAlbumSelected(int albumId);

}
