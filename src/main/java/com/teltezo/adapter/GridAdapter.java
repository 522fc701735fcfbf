/*
 * Shows one of three Realm-backed lists (albums, productions or singers) in the same grid cell
 * layout, switching on the category field. The constructor selects albums, while setProductions
 * and setSingers each store their collection and set category from their argument. getItemCount,
 * bindGridItem and the click handler all read that one field, so they agree on which collection is
 * live. Tapping a production opens ListAlbumsActivity, and any other tap opens
 * ListSongDetailsActivity with an id and a category tag.
 */
package com.teltezo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.teltezo.activities.ListAlbumsActivity;
import com.teltezo.activities.ListSongDetailsActivity;
import com.teltezo.config.ContentType;
import com.teltezo.model.SongCategory;
import com.teltezo.model.SongItem;
import com.teltezo.model.SongLyric;
import com.teltezo.pheaktraty.teltezo.R;
import io.realm.OrderedRealmCollection;


public class GridAdapter extends RecyclerView.Adapter {

    /**
     * Held as an Activity so that startActivity and overridePendingTransition need no cast.
     */
    private Activity activity;
    private OrderedRealmCollection<SongItem> albums;
    private OrderedRealmCollection<SongCategory> singers;
    private OrderedRealmCollection<SongLyric> productions;
    private Typeface typeface;
    /**
     * Ordinal of ContentType.CategoryType that selects which collection is shown. The constructor
     * overwrites the -1 initialiser with Albums, so every adapter starts on albums.
     */
    private long category = -1;

    public GridAdapter(Activity context) {
        this.activity = context;
        this.category = ContentType.CategoryType.Albums.ordinal();
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
    }

    /**
     * Does not change category, so these albums are shown only while category is the Albums
     * ordinal.
     */
    public void setAlbums(OrderedRealmCollection<SongItem> albums) {
        this.albums = albums;
    }

    /**
     * The category argument decides what is shown, not which setter was called. For example,
     * passing the Singer ordinal here makes the grid read singers, which may still be null.
     */
    public void setProductions(OrderedRealmCollection<SongLyric> productions, long category) {
        this.category = category;
        this.productions = productions;
    }

    /**
     * Any category other than Albums or Production makes binding and counting read singers. For
     * example, passing the Playlist ordinal here still shows this collection.
     */
    public void setSingers(OrderedRealmCollection<SongCategory> singers, long category) {
        this.category = category;
        this.singers = singers;
    }

    public GridViewHolder createGridHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false);
        GridViewHolder viewHolder = new GridViewHolder(view);
        return viewHolder;
    }

    /**
     * Picks the collection, label field and image folder from category: albums use the title and
     * the music folder, productions use the title and the production folder, and singers use the
     * name and the singer folder. Any value other than Albums or Production falls through to
     * singers.
     */
    public void bindGridItem(GridViewHolder gridViewHolder, int position) {
        String imageUrl;
        if (category == ContentType.CategoryType.Albums.ordinal()) {
            SongItem album = albums.get(position);
            gridViewHolder.titleView.setText(album.getTitle());
            imageUrl = "http://media.example/site/assets/images/music/" + album.getImage();

            // An empty image name sets the default art directly, so a recycled cell does not keep
            // the previous item's image.
            if (!TextUtils.isEmpty(album.getImage())) {
                Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(gridViewHolder.albumArt, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } else {
                gridViewHolder.albumArt.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }
        } else if (category == ContentType.CategoryType.Production.ordinal()) {
            SongLyric production = productions.get(position);
            gridViewHolder.titleView.setText(production.getTitle());
            imageUrl = "http://media.example/site/assets/images/production/" + production.getImage();

            if (!TextUtils.isEmpty(production.getImage())) {
                Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(gridViewHolder.albumArt, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } else {
                gridViewHolder.albumArt.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }
        } else {
            SongCategory singer = singers.get(position);
            gridViewHolder.titleView.setText(singer.getName());
            imageUrl = "http://media.example/site/assets/images/singer/" + singer.getImage();

            if (!TextUtils.isEmpty(singer.getImage())) {
                Picasso.with(activity)
                        .load(imageUrl)
                        .placeholder(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art))
                        .into(gridViewHolder.albumArt, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
            } else {
                gridViewHolder.albumArt.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.bg_default_album_art));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder gridViewHolder = (GridViewHolder) holder;
        bindGridItem(gridViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Returns the size of whichever collection category selects, or 0 when that collection has
        // not been set, even if another one has. For example, after setSingers(null, Singer
        // ordinal) the count is 0 even though albums are still held.
        int result = 0;
        if (category == ContentType.CategoryType.Albums.ordinal()) {
            if (albums != null) {
                result = albums.size();
            }
        } else if (category == ContentType.CategoryType.Production.ordinal()) {
            if (productions != null) {
                result = productions.size();
            }
        } else {
            if (singers != null) {
                result =  singers.size();
            }
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridHolder(parent, viewType);
    }

    /**
     * Cell holder that also serves as the click listener for its whole item view.
     */
    protected class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView titleView;
        public ImageView albumArt;

        public GridViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.line1);
            albumArt = (ImageView) itemView.findViewById(R.id.album_art);
            albumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);

            titleView.setTypeface(typeface);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Productions go to ListAlbumsActivity and carry no tagfor extra, unlike albums and
            // singers.
            if (category == ContentType.CategoryType.Production.ordinal()) {
                SongLyric currentItem = productions.get(getAdapterPosition());
                Intent intent = new Intent(activity, ListAlbumsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", currentItem.getId());
                bundle.putString("albumname", ((TextView) view.findViewById(R.id.line1)).getText().toString().trim());
                bundle.putString("imagedisplay", "http://media.example/site/assets/images/production/" + currentItem.getImage());

                intent.putExtras(bundle);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            } else {
                // These defaults remain when category is neither Albums nor Singer. In that case
                // the next screen receives an empty id and a tag of -1.
                String imageUrl = "";
                String albumID = "";
                long tagFor = -1;
                if (category == ContentType.CategoryType.Albums.ordinal()) {
                    SongItem currentItem = albums.get(getAdapterPosition());
                    imageUrl = "http://media.example/site/assets/images/music/" + currentItem.getImage();
                    albumID = currentItem.getId();
                    tagFor = ContentType.CategoryType.Albums.ordinal();
                } else if (category == ContentType.CategoryType.Singer.ordinal()) {
                    SongCategory currentItem = singers.get(getAdapterPosition());
                    imageUrl = "http://media.example/site/assets/images/singer/" + currentItem.getImage();
                    albumID = currentItem.getId();
                    tagFor = ContentType.CategoryType.Singer.ordinal();
                }

                Intent intent = new Intent(activity, ListSongDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", albumID);
                bundle.putLong("tagfor", tagFor);
                // Read back from the cell's title, so for singers this is the singer's name as
                // displayed.
                bundle.putString("albumname", ((TextView) view.findViewById(R.id.line1)).getText().toString().trim());
                bundle.putString("imagedisplay", imageUrl);

                intent.putExtras(bundle);

                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            }
        }
    }
}
