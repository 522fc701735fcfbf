/*
 * Binds a list of song records to rows that show the title with the singer, the album name, the
 * duration, the view count and a thumbnail. On every bind it looks up the album and singer in
 * BackupStore to turn ids into names. Row taps and menu-button taps are both passed to the
 * ItemClickListener as positions, so the listener must resolve them against the same list the
 * adapter holds.
 */
package com.teltezo.adapter;

import android.annotation.SuppressLint;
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
import com.teltezo.config.ContentType;
import com.teltezo.listener.ItemClickListener;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.RoundedTransformation;

import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {

    private Typeface typeface;
    private Context context;
    private List<SongDetail> songs;
    private ItemClickListener listener;
    private long listType = -1;

    public PlaylistAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Neither setter notifies the RecyclerView, so callers must refresh it after replacing the
     * list.
     */
    public void setSongs(List<SongDetail> songs) {
        this.songs = songs;
    }

    public void setPlaylistSongs(List<SongDetail> songs) {
        this.listType = ContentType.CategoryType.Playlist.ordinal();
        this.songs = songs;
    }

    public PlaylistViewHolder createSongHolder(ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, parent, false);
        PlaylistViewHolder viewHolder = new PlaylistViewHolder(itemLayoutView);
        return viewHolder;
    }

    /**
     * Each bind creates two BackupStore instances and runs both lookups on the thread that binds,
     * which is the UI thread for a RecyclerView.
     */
    public void bindSong(PlaylistViewHolder holder, final int position) {
        SongDetail song = songs.get(position);
        // An album with no row (a sync may delete it) shows no name; a singer with no row
        // (playlist songs carry no singer id) adds no suffix.
        SongItem item = BackupStore.newInstance(context).findAlbum(song.getAlbumId());
        SongCategory category = BackupStore.newInstance(context).findSinger(song.getSingerId());

        // Example: a song titled Song, singer Singer A and album Best gives Song - Singer A as the
        // title and Best as the second line. If the singer row is missing, the title is just Song.
        String albumname = item == null || item.getTitle() == null ? "" : item.getTitle();
        String artistsname = category == null || category.getName() == null ? "" : " - " + category.getName();
        String artistsTitle = song.getTitle()+artistsname;

        holder.titleView.setText(artistsTitle);
        holder.artistView.setText(albumname);
        // The duration is shown as the stored string, with no formatting.
        holder.durationView.setText(song.getDuration());

        // The view count must be numeric, or it throws. Empty shows no count, so a recycled row
        // drops the previous song's.
        if (!TextUtils.isEmpty(song.getViews())) {
            long pageView = Long.parseLong(song.getViews());

            holder.pageViewCountView.setText(AppUtils.formatCount(pageView));
        } else {
            holder.pageViewCountView.setText("");
        }

        // Hidden on every bind, so a row never shows the view icon next to the count.
        holder.pageViewIcon.setVisibility(View.GONE);
        // The URL is built in all cases but only loaded when the thumb name is non-empty.
        String imageUri = "http://media.example/site/assets/images/music/thumbs/" + song.getThumb();
        if (!TextUtils.isEmpty(song.getThumb())) {
            // Scaled to 100 by 100 pixels and then passed through RoundedTransformation. Picasso
            // cancels a recycled row's earlier request once this one targets the same view.
            Picasso.with(context)
                    .load(imageUri).resize(100, 100)
                    .transform(new RoundedTransformation(50, 0))
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(holder.thumbView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            holder.thumbView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }
        // The listener is replaced on each bind and captures the position given to this bind. A
        // menu tap therefore reports the row's position at its last bind, while a row tap asks
        // getAdapterPosition at the moment of the tap.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMenuClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlaylistViewHolder songListHolder = (PlaylistViewHolder) holder;
        bindSong(songListHolder, position);
    }

    @Override
    public int getItemCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    /**
     * Row holder that also serves as the click listener for the whole row.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView durationView;
        protected TextView pageViewCountView;
        protected ImageView thumbView;
        protected ImageView menuButton;
        protected ImageView pageViewIcon;

        public PlaylistViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleView = (TextView) itemLayoutView.findViewById(R.id.list_title);
            artistView = (TextView) itemLayoutView.findViewById(R.id.list_artist);
            durationView = (TextView) itemLayoutView.findViewById(R.id.list_duration);
            pageViewCountView = (TextView) itemLayoutView.findViewById(R.id.list_pageview);
            thumbView = (ImageView) itemLayoutView.findViewById(R.id.inflate_imgSongThumb);
            menuButton = (ImageView) itemLayoutView.findViewById(R.id.buttonImage);
            pageViewIcon = (ImageView) itemLayoutView.findViewById(R.id.imagepageview);

            titleView.setTypeface(typeface);
            artistView.setTypeface(typeface);
            durationView.setTypeface(typeface);
            pageViewCountView.setTypeface(typeface);

            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the holder's current adapter position, which the listener must use to index
            // the same list the adapter holds.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
