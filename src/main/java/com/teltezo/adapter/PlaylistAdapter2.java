/*
 * Shows a searchable list of playlists using two lists. setPlaylists copies into a shown list and
 * a full list, filter narrows the shown list from the full one, and binding reads the shown list.
 * A row tap reports the current position and the shown list through onPlaylistClick; the menu
 * button reports the bind-time position through onPlaylistMenuClick.
 */
package com.teltezo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltezo.database.Playlist;
import com.teltezo.listener.PlaylistClickListener;
import com.teltezo.pheaktraty.teltezo.R;

import java.util.ArrayList;
import java.util.Locale;

public class PlaylistAdapter2 extends RecyclerView.Adapter<PlaylistAdapter2.PlaylistViewHolder> {
	private Context context;
	private Typeface typeface;
	private PlaylistClickListener listener;

	/**
	 * Displayed playlists; positions reported to the listener index into this list.
	 */
	private ArrayList<Playlist> playlists;
	/**
	 * Full set that filter narrows from and restores.
	 */
	private ArrayList<Playlist> allPlaylists;

	public PlaylistAdapter2(Context context, PlaylistClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
		playlists = new ArrayList<Playlist>();
		allPlaylists = new ArrayList<Playlist>();
	}

	/**
	 * Copies the given list into both lists without notifying the RecyclerView, so the caller must
	 * refresh it.
	 */
	public void setPlaylists(ArrayList<Playlist> playlists) {
		this.playlists.clear();
		this.allPlaylists.clear();
		this.playlists.addAll(playlists);
		this.allPlaylists.addAll(playlists);
	}

	@Override
	public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist, null);
		return new PlaylistViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PlaylistViewHolder holder, final int position) {
		Playlist playlist = playlists.get(position);
		// The plural is used only above one. A count of 1 shows "1 song", 0 shows "0 song", and 3
		// shows "3 songs".
		String s = playlist.getSongCount() > 1 ? " songs" : " song";

		holder.titleView.setText(playlist.getName());
		holder.artistView.setText(String.valueOf(playlist.getSongCount()) + s);
		holder.buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the position captured when the row was bound.
				listener.onPlaylistMenuClick(position);
			}
		});
	}

	// Keeps only playlists whose name contains the query; an empty query shows them all again.
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		playlists.clear();
		if (charText.length() == 0) {
			playlists.addAll(allPlaylists);
		} else {
			for (Playlist playlist : allPlaylists) {
				if (playlist.getName().toLowerCase(Locale.getDefault()).contains(charText)){
					playlists.add(playlist);
				}
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return playlists == null ? 0 : playlists.size();
	}

	public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * Field initializers run right after super(itemView) in the constructor, so the inherited
		 * itemView is already set when these lookups run.
		 */
		protected TextView titleView = (TextView) itemView.findViewById(R.id.list_title);
		protected TextView artistView = (TextView) itemView.findViewById(R.id.list_artist);
		protected ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.inflate_imgSongThumb);
		protected ImageView buttonView = (ImageView) itemView.findViewById(R.id.buttonImage);

		public PlaylistViewHolder(View itemView) {
			super(itemView);

			// All holders share the one typeface loaded in the adapter's constructor.
			artistView.setTypeface(typeface);
			titleView.setTypeface(typeface);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is read at click time and can be RecyclerView.NO_POSITION while an
			// update is pending.
			listener.onPlaylistClick(getAdapterPosition(), playlists);
		}
	}

}
