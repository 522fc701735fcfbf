/*
 * Shows songs from a Realm collection and adds album and singer names to each row by looking them
 * up through BackupStore while binding. setSongs only stores the reference, so rows reflect the
 * collection's contents at bind time and nothing here notifies the RecyclerView. A row tap reports
 * the current adapter position through onItemClick, and the menu button reports the bind-time
 * position through onItemMenuClick.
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
import com.teltezo.database.BackupStore;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.RoundedTransformation;
import io.realm.OrderedRealmCollection;


public class RealmSongListAdapter extends RecyclerView.Adapter<RealmSongListAdapter.RealmSongListViewHolder> {

	private Context context;
	private Typeface khmerTypeface;
	private ItemClickListener listener;
	/**
	 * Stays null until setSongs is called; getItemCount reports zero until then.
	 */
	private OrderedRealmCollection<SongDetail> songs;

	public RealmSongListAdapter(Context context, ItemClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.khmerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
	}

    public void setSongs(OrderedRealmCollection<SongDetail> songs) {
        this.songs = songs;
    }

    @Override
    public RealmSongListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // The row is inflated against the parent without attaching, so its layout params come from
	    // the RecyclerView and adding it to the parent is left to RecyclerView.
	    return new RealmSongListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, parent, false));
	}

	@Override
	public void onBindViewHolder(RealmSongListViewHolder holder, final int position) {
        SongDetail song = songs.get(position);
        // A lookup is opened on every bind; a song whose album or singer is not found shows no
        // name for it.
        SongItem album = BackupStore.newInstance(context).findAlbum(song.getAlbum());
        SongCategory singer = BackupStore.newInstance(context).findSinger(song.getSinger());
		// A missing album, or one without a name, leaves the second line empty.
		String albumName = album == null || album.getName() == null ? "" : album.getName();
		String singerName = singer == null || singer.getName() == null ? "" : " - " + singer.getName();
        // The singer is appended with a dash only when found. For example, title "A" with singer
        // "B" gives "A - B", and with no singer it gives just "A".
        String title = song.getTitle() + singerName;
		holder.titleView.setText(title);
		holder.artistView.setText(albumName);
		holder.durationView.setText(song.getDuration());
        // A missing or empty view count shows no count; any other value must parse as a long, or
        // it throws here while the row is bound.
        holder.pageViewCount.setText(TextUtils.isEmpty(song.getViews()) ? "" : AppUtils.formatCount(Long.parseLong(song.getViews())));
        // Here the count text is shown but its icon is hidden.
        holder.pageViewIcon.setVisibility(View.GONE);

		String thumb = "http://media.example/web/assets/images/music/thumbs/" + song.getThumbnail();
        // Only a non-empty thumbnail name is fetched, resized to 100 by 100 pixels and passed
        // through RoundedTransformation. Otherwise the default art is set directly, which also
        // clears a recycled row's image.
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
            holder.thumbnailView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }

        holder.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time.
                listener.onItemMenuClick(position);
            }
        });
    }

	@Override
	public int getItemCount() {
		return songs == null ? 0 : songs.size();
	}

	public class RealmSongListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These initializers run after super(view), so the inherited itemView is already set when
         * findViewById is called.
         */
        protected TextView titleView = (TextView) itemView.findViewById(R.id.list_title);
        protected TextView artistView = (TextView) itemView.findViewById(R.id.list_artist);
        protected TextView durationView = (TextView) itemView.findViewById(R.id.list_duration);
        protected TextView pageViewCount = (TextView) itemView.findViewById(R.id.list_pageview);
        protected ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.inflate_imgSongThumb);
        protected ImageView buttonView = (ImageView) itemView.findViewById(R.id.buttonImage);
        protected ImageView pageViewIcon = (ImageView) itemView.findViewById(R.id.imagepageview);

		public RealmSongListViewHolder(View view) {
			super(view);

			// The font is loaded once in the adapter's constructor and shared by every holder.
			titleView.setTypeface(khmerTypeface);
			artistView.setTypeface(khmerTypeface);
			durationView.setTypeface(khmerTypeface);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
            // Reads the position at click time; it can be RecyclerView.NO_POSITION while an update
            // is pending.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
