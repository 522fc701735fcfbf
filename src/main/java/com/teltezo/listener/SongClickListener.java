/*
 * Callback for a refreshed song list of a category and for switching to another song position.
 */
package com.teltezo.listener;

import com.teltezo.model.SongDetail;

import java.util.ArrayList;

public interface SongClickListener {

    void onSongsUpdated(int categoryId, final ArrayList<SongDetail> productions);

    void onSongChanged(int position);
}
