/*
 * Shows albums from a Realm collection as grid cells in a RecyclerView, each with a title in a
 * bundled font and cover art loaded by Picasso. setAlbums must be called before any items appear,
 * and with no collection the item count is 0. onCreateViewHolder and onBindViewHolder delegate to
 * createAlbumHolder and bindAlbum. Tapping a cell opens ListSongDetailsActivity for that album,
 * and the context must be an Activity because the click handler casts it to start that screen.
 */
package com.teltezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.config.ContentType;
import com.teltezo.model.SongItem;
import com.teltezo.pheaktraty.teltezo.R;
import io.realm.OrderedRealmCollection;


public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Kept exactly as given. The adapter registers no listener on it, so changes reach the screen
     * only when the caller notifies the adapter.
     */
    private OrderedRealmCollection<SongItem> albums;
    private Context context;
    private Typeface typeface;

    public AlbumAdapter(Context context) {
        this.context = context;
        // Loaded once per adapter and shared by every holder, instead of once per cell.
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged after
     * replacing the collection.
     */
    public void setAlbums(OrderedRealmCollection<SongItem> albums) {
        this.albums = albums;
    }

    public AlbumViewHolder createAlbumHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing parent
        // still lets the XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false);
        AlbumViewHolder viewHolder = new AlbumViewHolder(view);
        return viewHolder;
    }

    public void bindAlbum(AlbumViewHolder holder, int position) {
        SongItem listAlbum = albums.get(position);
        holder.titleView.setText(listAlbum.getTitle());
        // The URL is built even when the image name is empty, but it is only used when the name is
        // non-empty.
        String imageUrl = "http://media.example/site/assets/images/music/" + listAlbum.getImage();

        // With no image name, the default art is set directly. This also replaces any art left on
        // a recycled cell.
        if (!TextUtils.isEmpty(listAlbum.getImage())) {
            // Picasso cancels an earlier request for the same ImageView, so a recycled cell does
            // not end up showing the previous album's cover.
            Picasso.with(context)
                    .load(imageUrl)
                    .placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
                    .into(holder.albumArt, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            holder.albumArt.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
        bindAlbum(albumViewHolder, position);
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAlbumHolder(parent, viewType);
    }

    /**
     * Cell holder that also serves as the click listener for its whole item view.
     */
    protected class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        public ImageView albumArt;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.line1);
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);

            titleView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is the holder's adapter position, so the album looked up is the
            // one bound to this cell.
            SongItem currentItem = albums.get(getAdapterPosition());
            String imageUrl = "http://media.example/site/assets/images/music/" + currentItem.getImage();
            String albumID = currentItem.getId();
            // Sent as the enum constant's ordinal in a long, so reordering the CategoryType
            // constants changes the value sent.
            long tagFor = ContentType.CategoryType.Albums.ordinal();

            Intent intent = new Intent(context, ListSongDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", albumID);
            bundle.putLong("tagfor", tagFor);
            // The name is read back from the cell's title view rather than from the model, so it
            // is whatever bindAlbum last displayed, trimmed.
            bundle.putString("albumname", ((TextView) view.findViewById(R.id.line1)).getText().toString().trim());
            bundle.putString("imagedisplay", imageUrl);

            intent.putExtras(bundle);

            ((Activity) context).startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_in);
        }
    }
}
