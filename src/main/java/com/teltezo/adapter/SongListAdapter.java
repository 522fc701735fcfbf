/*
 * Binds song records to rows that show the title with the singer, the album, the duration, the
 * view count and a thumbnail, resolving album and singer ids through BackupStore on every bind.
 * The songs list is public and held by reference, so code that changes it must also refresh the
 * adapter. Row taps and menu taps reach the ItemClickListener as positions in that list. Unlike
 * PlaylistAdapter, this adapter falls back to the song's own album field when no album row is
 * found.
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
import com.teltezo.listener.ItemClickListener;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongDetail;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import com.teltezo.utility.AppUtils;
import com.teltezo.utility.RoundedTransformation;

import java.util.List;

public class SongListAdapter extends RecyclerView.Adapter {

    public List<SongDetail> songs;
    private Context context;
    private Typeface typeface;
    private ItemClickListener listener;

    public SongListAdapter(Context context, ItemClickListener clickListener) {
        this.context = context;
        this.listener = clickListener;
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Does not notify the RecyclerView, so the caller must refresh it after replacing the list.
     */
    public void setSongs(List<SongDetail> songs) {
        this.songs = songs;
    }

    public SongViewHolder createSongHolder(ViewGroup parent, int viewType) {
        // Replaces the constructor's context with the RecyclerView's context, which later binds
        // use for Picasso, drawables and store lookups.
        this.context = parent.getContext();
        // Inflated with a null parent, so the root's XML layout_width and layout_height are not
        // applied and RecyclerView supplies its default layout params.
        @SuppressLint("InflateParams") View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_allsongsitem, null);
        SongViewHolder viewHolder = new SongViewHolder(itemLayoutView);
        return viewHolder;
    }

    public void bindSong(SongViewHolder holder, final int position) {
        SongDetail songListModel = songs.get(position);
        // Two store instances are created per bind. A lookup that finds no row (a downloaded song
        // keeps the album name) shows the raw album field and no singer suffix.
        SongItem item = BackupStore.newInstance(context).findAlbum(songListModel.getAlbumId());
        SongCategory category = BackupStore.newInstance(context).findSinger(songListModel.getSingerId());
        // The nested choice runs in this order: no album row gives the song's own album field, a
        // row with a null title gives an empty string, and otherwise the row's title is used. For
        // example, with no row and an album field of Live, the second line reads Live.
        String albumname = item == null ? songListModel.getAlbum() : item.getTitle() == null ? "" : item.getTitle();
        String artistsname = category == null || category.getName() == null ? "" : " - " + category.getName();
        String artistsTitle = songListModel.getTitle()+artistsname;

        holder.titleView.setText(artistsTitle);
        holder.artistView.setText(albumname);
        holder.durationView.setText(songListModel.getDuration());
        // Hidden on every bind, so only the count text is shown.
        holder.pageViewIcon.setVisibility(View.GONE);

        // The view count is a number shown as a formatted count. A non-numeric value throws
        // NumberFormatException; an empty one shows no count, so a recycled row drops the old one.
        if (!TextUtils.isEmpty(songListModel.getViews())) {
            long lPageView = Long.parseLong(songListModel.getViews());
            holder.pageViewCountView.setText(AppUtils.formatCount(lPageView));
        } else {
            holder.pageViewCountView.setText("");
        }

        // The URL is built in all cases but only loaded when the thumb name is non-empty.
        String imageUri = "http://media.example/site/assets/images/music/thumbs/" + songListModel.getThumb();

        if (!TextUtils.isEmpty(songListModel.getThumb())) {
            // Scaled to 100 by 100 pixels and then passed through RoundedTransformation. Picasso
            // cancels a recycled row's earlier request for the same view.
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

        // Captures the position given to this bind, so a menu tap reports where the row was when
        // last bound. Row taps instead read getAdapterPosition at tap time.
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemMenuClick(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SongViewHolder songViewHolder = (SongViewHolder) holder;
        bindSong(songViewHolder, position);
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
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView durationView;
        protected TextView pageViewCountView;
        protected ImageView thumbView;
        protected ImageView menuButton;
        protected ImageView pageViewIcon;

        public SongViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            titleView = (TextView) itemLayoutView.findViewById(R.id.list_title);
            artistView = (TextView) itemLayoutView.findViewById(R.id.list_artist);
            durationView = (TextView) itemLayoutView.findViewById(R.id.list_duration);
            pageViewCountView = (TextView) itemLayoutView.findViewById(R.id.list_pageview);
            thumbView = (ImageView) itemLayoutView.findViewById(R.id.inflate_imgSongThumb);
            menuButton = (ImageView) itemLayoutView.findViewById(R.id.buttonImage);
            pageViewIcon = (ImageView) itemLayoutView.findViewById(R.id.imagepageview);

            // Only these three views get the bundled font, so the view count keeps the typeface
            // from the layout.
            artistView.setTypeface(typeface);
            titleView.setTypeface(typeface);
            durationView.setTypeface(typeface);

            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position, which the listener must use to index
            // the public songs list.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
