/*
 * Holds the image and progress views of one horizontal image item and forwards a tap anywhere on
 * the item to the adapter's callback, passing the item's current adapter position.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public ImageView image;
	public ProgressBar progress;
	private HorizontalImageAdapter.ImageClickListener listener;

	public ImageViewHolder(View itemView, HorizontalImageAdapter.ImageClickListener listener) {
		super(itemView);
		this.listener = listener;
		image = itemView.findViewById(R.id.horizontal_image);
		progress = itemView.findViewById(R.id.progress);
		// The whole item view, not only the image, is the click target.
		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onImageClick(getAdapterPosition());
	}
}
