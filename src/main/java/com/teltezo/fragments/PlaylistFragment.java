/*
 * Lists the playlists from PlaylistStore.getPlaylists(false) and opens ListSongDetailsActivity for
 * the one chosen. The adapter is created empty when the view is built and is filled only in
 * onResume, which replaces the playlists field on each call. Both the row tap and the row button
 * end in onPlaylistClick, which packs the playlist into extras.
 */
package com.teltezo.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.adapter.PlaylistAdapter2;
import com.teltezo.config.ContentType.CategoryType;
import com.teltezo.database.Playlist;
import com.teltezo.database.PlaylistStore;
import com.teltezo.listener.PlaylistClickListener;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;

import java.util.ArrayList;

/**
 * List of the user's playlists with their song counts; a playlist opens its songs.
 */
public class PlaylistFragment extends Fragment implements PlaylistClickListener {
    private RecyclerView recyclerView;
    private PlaylistAdapter2 adapter;
    /**
     * onPlaylistMenuClick reads this by row position, so it must be the list last set on the
     * adapter.
     */
    private ArrayList<Playlist> playlists;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/SamsungKhmer-Regular.ttf");
        final View rootView = inflater.inflate(R.layout.fragment_playlist, null);

        AppUtils.setupScreenToolbar((AppCompatActivity) getActivity(), rootView, typeface, R.string.nav_playlists);

        recyclerView = rootView.findViewById(R.id.recyclerview_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PlaylistAdapter2(getContext(), this);
        recyclerView.setAdapter(adapter);
        // No data is loaded here; the list stays empty until onResume fills it.
        return rootView;
    }

    /**
     * Reloads on every return, so song counts changed in a playlist's screen are shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPlaylists();
    }

    private void loadPlaylists() {
        playlists = PlaylistStore.getInstance(getContext()).getPlaylists(false);
        adapter.setPlaylists(playlists);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaylistClick(int position, ArrayList<Playlist> playlists) {
        Playlist playlist = playlists.get(position);
        Intent intent = new Intent(getActivity(), ListSongDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The id travels as a String and the category as a long made from the enum ordinal, so the
        // receiving screen must read them with those types; the image extra is an empty string.
        bundle.putString("id", String.valueOf(playlist.getId()));
        bundle.putLong("tagfor", CategoryType.Playlist.ordinal());
        bundle.putString("albumname", playlist.getName());
        bundle.putString("imagedisplay", "");
        intent.putExtras(bundle);

        startActivity(intent);
        // Replaces the default activity transition with a fade for this start only.
        getActivity().overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The row button opens the playlist too.
     */
    @Override
    public void onPlaylistMenuClick(int position) {
        onPlaylistClick(position, playlists);
    }
}
