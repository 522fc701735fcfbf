/*
 * Shows songs held in a Realm collection, building each row's title and album line from album and
 * singer records looked up through BackupStore at bind time. setSongs stores a reference rather
 * than a copy and does not notify the RecyclerView. onCreateViewHolder switches the context to the
 * parent's before each holder is built, and every holder reloads the font from assets with that
 * context. A row tap reports the current position through onItemClick, and the menu button reports
 * the bind-time position through onItemMenuClick.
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


public class RealmSongsAdapter extends RecyclerView.Adapter<RealmSongsAdapter.RealmSongsViewHolder> {

	private Context context;
	private Typeface khmerTypeface;
	private ItemClickListener listener;

	/**
	 * Public and uncopied; whatever this collection holds at bind time is what the rows show.
	 */
	public OrderedRealmCollection<SongDetail> songs;

	public RealmSongsAdapter(Context context, ItemClickListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setSongs(OrderedRealmCollection<SongDetail> songs) {
		this.songs = songs;
	}

	@Override
	public RealmSongsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The holder constructor reads this context to load the font, so it is set before the
		// holder is built.
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, null);
		return new RealmSongsViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RealmSongsViewHolder holder, final int position) {
		SongDetail song = songs.get(position);
		// A lookup is opened for every bind; an album or singer not stored yet (a sync saves the
		// music before the singers) shows no name.
		SongItem album = BackupStore.newInstance(context).findAlbum(song.getAlbum());
		SongCategory singer = BackupStore.newInstance(context).findSinger(song.getSinger());
		// A missing album, or one without a name, leaves the second line empty.
		String albumName = album == null || album.getName() == null ? "" : album.getName();
		String singerName = singer == null || singer.getName() == null ? "" : " - " + singer.getName();
		// For example, title "A" with singer "B" gives "A - B"; if the singer is not found, the
		// title is just "A".
		String title = song.getTitle() + singerName;

		holder.titleView.setText(title);
		holder.artistView.setText(albumName);
		holder.durationView.setText(song.getDuration());
        // A missing or empty view count shows no count; any other value must be numeric, since
        // Long.parseLong throws on a non-numeric one.
        holder.pageViewCount.setText(TextUtils.isEmpty(song.getViews()) ? "" : AppUtils.formatCount(Long.parseLong(song.getViews())));
        // The count is shown as text, and its icon stays hidden.
        holder.pageViewIcon.setVisibility(View.GONE);

		String thumb = "http://media.example/web/assets/images/music/thumbs/" + song.getThumbnail();
		// Only a non-empty thumbnail name is fetched; it is resized to 100 by 100 pixels and
		// passed through RoundedTransformation. Otherwise the default art replaces whatever image
		// a recycled row held.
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
				// Reports the position captured when the row was bound.
				listener.onItemMenuClick(position);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Reports zero until setSongs supplies a collection.
		return songs == null ? 0 : songs.size();
	}

	public class RealmSongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * These initializers run right after super(itemView), so findViewById works on the row
         * view here.
         */
        protected TextView titleView = (TextView) itemView.findViewById(R.id.list_title);
        protected TextView artistView = (TextView) itemView.findViewById(R.id.list_artist);
        protected TextView durationView = (TextView) itemView.findViewById(R.id.list_duration);
        protected TextView pageViewCount = (TextView) itemView.findViewById(R.id.list_pageview);
        protected ImageView thumbnailView = (ImageView) itemView.findViewById(R.id.inflate_imgSongThumb);
        protected ImageView buttonView = (ImageView) itemView.findViewById(R.id.buttonImage);
        protected ImageView pageViewIcon = (ImageView) itemView.findViewById(R.id.imagepageview);

		public RealmSongsViewHolder(View itemView) {
			super(itemView);
            // Every new holder loads the font from assets again and overwrites the adapter's
            // shared khmerTypeface field, which is only assigned here.
            khmerTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
            artistView.setTypeface(khmerTypeface);
            titleView.setTypeface(khmerTypeface);
            durationView.setTypeface(khmerTypeface);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
            // The position is read at click time and can be RecyclerView.NO_POSITION while an
            // update is pending.
            listener.onItemClick(getAdapterPosition());
        }

    }
}
