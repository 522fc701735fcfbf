/*
 * Shows the songs from PlaylistStore.getMusicSongs in a RecyclerView and sends row taps to the
 * PlaybackManager singleton. The list is read when the view is built and again after each delete.
 * The songs field holds the list the adapter was last given, so menu positions index the rows the
 * user sees. A row tap either pauses the song that is already loaded and not idle, or starts a new
 * queue from that row. The row menu offers delete or ringtone.
 */
package com.teltezo.fragments;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.activities.MainActivity;
import com.teltezo.adapter.AllSongsAdapter;
import com.teltezo.database.PlaylistStore;
import com.teltezo.listener.SongClickListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SongActionManager;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;

import java.util.ArrayList;

/**
 * List of the downloaded songs, played from their local files; the row button deletes a song
 * (with its file) or sets it as the ringtone.
 */
public class DownloadedSongsFragment extends Fragment implements SongClickListener {
    private RecyclerView recyclerView;
    private AllSongsAdapter adapter;
    /**
     * loadSongs replaces this list rather than editing it; onSongMenuClick reads it by position,
     * so it must match the adapter's rows.
     */
    private ArrayList<SongDetail> songs;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragment_playlist, null);

        AppUtils.setupScreenToolbar((AppCompatActivity) getActivity(), rootView, typeface, R.string.nav_download);

        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AllSongsAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter exists, because loadSongs hands the list straight to it.
        loadSongs();
        return rootView;
    }

    private void loadSongs() {
        // Fetches a new list from the store on each call; the adapter is then told that its whole
        // data set changed, not a single row.
        songs = PlaylistStore.getInstance(getContext()).getMusicSongs();
        adapter.setSongs(songs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSongClick(int position, ArrayList<SongDetail> songs) {
        // Uses the list the adapter passed in, not the songs field, so the tapped song and the
        // queued list come from the same rows.
        SongDetail song = songs.get(position);
        ((MainActivity) getActivity()).updateSongInfo(song);
        // A tap on the loaded, non-idle song pauses it; otherwise a copy of the list is queued from
        // here, so reloading the adapter later leaves the queue as it was.
        if (PlaybackManager.getInstance().isReadyFor(song) && !PlaybackManager.getInstance().isIdle()) {
            PlaybackManager.getInstance().pause(song);
        } else {
            PlaybackManager.getInstance().playQueue(new ArrayList<>(songs), position);
        }
    }

    @Override
    public void onSongMenuClick(int position) {
        // The song is taken before the dialog opens, so a reload before the choice cannot change
        // which song the action applies to.
        final SongDetail song = songs.get(position);
        String[] items = { getString(R.string.delete), "Set as ringtone" };
        new AlertDialog.Builder(getActivity())
                .setTitle(song.getTitle())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into items: 0 is delete, and 1 is the ringtone entry.
                        if (which == 0) {
                            // Removes the row and the file, then shows the list without it.
                            PlaylistStore.getInstance(getContext()).deleteMusicSong(song);
                            loadSongs();
                        } else {
                            SongActionManager.getInstance(getContext()).setAsRingtone(getActivity(), song);
                        }
                    }
                })
                .show();
    }
}
