/*
 * Shows the current play queue, SortPreferences.playlist, as a list in a bottom sheet dialog. The
 * sheet is its adapter's click listener. A row tap hands the same list and position to
 * PlaybackManager, and a menu tap passes that song to the host BaseActivity; both then close the
 * sheet.
 */
package com.teltezo.uicomponent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltezo.adapter.SongListAdapter;
import com.teltezo.base.BaseActivity;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.manager.PlaybackManager;
import com.teltezo.manager.SortPreferences;
import com.teltezo.pheaktraty.teltezo.R;

/**
 * The play queue in a bottom sheet. A tap plays the queue from that song; the row button opens
 * the song menu.
 */
public class CustomBottomSheet extends BottomSheetDialogFragment implements ItemClickListener {

    private SongListAdapter adapter;

    /**
     * Returns a new sheet on each call, not a shared one.
     */
    public static CustomBottomSheet getInstance() {
        return new CustomBottomSheet();
    }

    /**
     * SearchActivity's name for getInstance().
     */
    public static CustomBottomSheet newInstance() {
        return getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container but not attached, as the dialog adds the view itself.
        View view = inflater.inflate(R.layout.bottom_sheet, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SongListAdapter(getContext(), this);
        // Positions reported by the adapter's clicks are used as indexes into
        // SortPreferences.playlist, so the adapter must be given that same list.
        adapter.setSongs(SortPreferences.playlist);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the queue directly: a tap on position 3 passes the fourth song of
        // the queue as the starting point.
        PlaybackManager.getInstance().playQueue(SortPreferences.playlist, position);
        dismiss();
    }

    @Override
    public void onItemMenuClick(int position) {
        // Outside a BaseActivity the song menu is skipped, but the sheet still closes.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showAddToMenu(getActivity(), SortPreferences.playlist.get(position));
        }
        dismiss();
    }
}
