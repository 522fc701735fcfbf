/*
 * Callback for a tapped song row, with the list shown, and for the row's menu button.
 */
package com.teltezo.listener;

import com.teltezo.model.SongDetail;

import java.util.ArrayList;

public interface SongClickListener {

    void onSongClick(int position, final ArrayList<SongDetail> songs);

    void onSongMenuClick(int position);
}
