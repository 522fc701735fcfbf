/*
 * Shows radio stations, stored as SongArtist records in a Realm collection, as grid cells.
 * setRadios keeps a reference to the collection rather than copying it, so each bind reads
 * whatever the collection holds at that moment. A cell tap goes to the nested OnItemClickListener
 * with the collection and the bind-time position.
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
import com.teltezo.model.SongArtist;
import com.teltezo.pheaktraty.teltezo.R;
import io.realm.OrderedRealmCollection;


public class RadioGridAdapter extends RecyclerView.Adapter<RadioGridAdapter.RadioGridViewHolder> {

	private Context context;
	private Typeface typeface;
	private OnItemClickListener listener;
	/**
	 * Holds no value until setRadios is called; getItemCount reports zero while it is null.
	 */
	private OrderedRealmCollection<SongArtist> radios;

	public RadioGridAdapter(Context context, OnItemClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/SamsungKhmer-Regular.ttf");
	}

    public void setRadios(OrderedRealmCollection<SongArtist> radios) {
        this.radios = radios;
    }

    @Override
    public RadioGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // Inflating against the parent without attaching applies the grid item's layout params
	    // from the parent while leaving the attaching to RecyclerView.
	    return new RadioGridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_grid_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RadioGridViewHolder holder, final int position) {
        SongArtist radio = radios.get(position);
		holder.titleView.setText(radio.getName());

		// A station image is fetched only when its name is non-empty. It is not resized, so the
		// CENTER_CROP scale type set in the holder decides how it fills the cell.
		String thumb = "http://media.example/web/assets/images/radio/" + radio.getImage();
		if (!TextUtils.isEmpty(radio.getImage())) {
			Picasso.with(context)
					.load(thumb)
					.placeholder(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art))
					.into(holder.albumArtView, new com.squareup.picasso.Callback() {
						@Override public void onSuccess() {}
						@Override public void onError() {}
					});
		} else {
			// Setting the default art directly also clears any image left over from a recycled
			// cell.
			holder.albumArtView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.bg_default_album_art));
		}

		// This listener replaces the one set in the holder's constructor, so cell taps reach only
		// the adapter's listener.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (listener != null)
					listener.onItemClick(v, radios, position);
			}
		});
	}

	@Override
	public int getItemCount() {
		return radios == null ? 0 : radios.size();
	}

	protected class RadioGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public ImageView albumArtView;
		protected TextView titleView;

		public RadioGridViewHolder(View view) {
			super(view);

			titleView = (TextView) view.findViewById(R.id.line1);
			albumArtView = (ImageView) view.findViewById(R.id.album_art);
			albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			titleView.setTypeface(typeface);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {}
	}

	/**
	 * Receives the tapped view, the collection in use, and the position captured at bind time,
	 * which indexes into that collection.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, OrderedRealmCollection<SongArtist> radios, int position);
	}
}
