/*
 * Shows a searchable list of songs in a RecyclerView. setSongs copies a given list into both a
 * shown list and a full backup, filter rebuilds the shown list from the backup, and each bound row
 * reads from the shown list. A row tap passes the current position plus the shown list to
 * onSongClick, while the row's menu button passes only the bind-time position to onSongMenuClick,
 * so positions always index the filtered list. Only filter notifies the RecyclerView; callers of
 * setSongs must notify it themselves.
 */
package com.teltezo.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltezo.listener.SongClickListener;
import com.teltezo.model.SongDetail;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.RoundedTransformation;

import java.util.ArrayList;
import java.util.Locale;

public class AllSongsAdapter extends RecyclerView.Adapter<AllSongsAdapter.AllSongsViewHolder> {

	private Context context;
	private Typeface khmerTypeface;
	private SongClickListener listener;

	/**
	 * Rows currently displayed. Positions handed to the listener index into this list, and filter
	 * clears and refills it in place.
	 */
	public ArrayList<SongDetail> songs;
	/**
	 * Unfiltered copy that filter narrows from or restores. It shares the same SongDetail objects
	 * with songs.
	 */
	public ArrayList<SongDetail> allSongs;

	public AllSongsAdapter(Context context, SongClickListener listener) {
		this.context = context;
		this.khmerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
		this.listener = listener;
		songs = new ArrayList<SongDetail>();
		allSongs = new ArrayList<SongDetail>();
	}

	/**
	 * Copies the caller's list instead of keeping it, so later changes to the argument do not
	 * reach the adapter. No notify call is made here.
	 */
	public void setSongs(ArrayList<SongDetail> songs) {
		this.songs.clear();
		this.allSongs.clear();
		this.songs.addAll(songs);
		this.allSongs.addAll(songs);
	}

	@Override
	public AllSongsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Replaces the constructor's context with the parent's, so Picasso and the drawable
		// lookups in onBindViewHolder use the hosting view's context.
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, null);
		return new AllSongsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AllSongsViewHolder holder, final int position) {
		SongDetail song = songs.get(position);
		holder.titleView.setText(song.getTitle());
		// The second line of the row shows the album field.
		holder.artistView.setText(song.getAlbum());
		holder.durationView.setText(song.getDuration());
        // The page view count is never shown in this list.
        holder.pageViewCount.setVisibility(View.GONE);

		String thumb = "http://media.example/web/assets/images/music/thumbs/" + song.getThumbnail();
		// Only a non-empty thumbnail name is fetched. The image is resized to 100 by 100 pixels,
		// passed through RoundedTransformation, and the default art is shown until it loads.
		if (!TextUtils.isEmpty(song.getThumbnail())) {
			Picasso.with(context)
					.load(thumb)
					.resize(100, 100)
					.transform(new RoundedTransformation(50, 0))
					.placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
					.into(holder.thumbnailView, new com.squareup.picasso.Callback() {
						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}
					});
		} else {
			// With no thumbnail name the default art is set directly, which also clears any image
			// left over from a recycled row.
			holder.thumbnailView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
		}

		holder.buttonView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time, not the position at click time.
				listener.onSongMenuClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return songs == null ? 0 : songs.size();
	}

	public class AllSongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		protected TextView titleView, artistView, durationView, pageViewCount;
		protected ImageView thumbnailView, buttonView, pageViewIcon;

		public AllSongsViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.list_title);
			artistView = (TextView) itemView.findViewById(R.id.list_artist);
			durationView = (TextView) itemView.findViewById(R.id.list_duration);
			pageViewCount = (TextView) itemView.findViewById(R.id.list_pageview);
			thumbnailView = (ImageView) itemView.findViewById(R.id.inflate_imgSongThumb);
            buttonView = (ImageView) itemView.findViewById(R.id.buttonImage);
            pageViewIcon = (ImageView) itemView.findViewById(R.id.imagepageview);

            artistView.setTypeface(khmerTypeface);
            titleView.setTypeface(khmerTypeface);
            durationView.setTypeface(khmerTypeface);
            itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
            // getAdapterPosition is read at click time, so it follows later changes to the list,
            // but it can be RecyclerView.NO_POSITION while an update is pending.
            listener.onSongClick(getAdapterPosition(), songs);
        }

    }

	// Keeps only songs whose title contains the query; an empty query shows them all again.
	public void filter(String charText) {
		// Both the query and each title are lowercased with the default locale, so the match
		// ignores case. For example, "Love" matches the title "My love song".
		charText = charText.toLowerCase(Locale.getDefault());
		songs.clear();
		if (charText.length() == 0) {
			songs.addAll(allSongs);
		} else {
			for (SongDetail song : allSongs) {
				if (song.getTitle().toLowerCase(Locale.getDefault()).contains(charText)){
					songs.add(song);
				}
			}
		}

		// A full refresh is needed because any number of rows may have been removed or restored.
		notifyDataSetChanged();
	}
}
