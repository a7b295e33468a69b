/*
 * Holds the views of one point-of-interest row, found once by id so the adapter can bind data
 * without repeated lookups, and forwards taps on the whole row to the listener the adapter
 * supplies.
 */
package com.syvinix.civitas.puntosinteressub;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.civitascanovelles.R;

public class PuntosInteresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private PuntosInteresListAdapter.OnItemClickListener listener;

	public TextView addressView;
	public TextView distanceView;
	public ImageView imageView;
	public TextView noImageView;
	public LinearLayout locationLayout;
	public TextView titleView;

	/**
	 * The row layout must contain all six ids, and each field assumes the declared view type for
	 * its id.
	 */
	public PuntosInteresViewHolder(View itemView, PuntosInteresListAdapter.OnItemClickListener listener) {

		super(itemView);

		this.listener = listener;
		addressView = itemView.findViewById(R.id.pis_address);
		titleView = itemView.findViewById(R.id.pis_title);
		distanceView = itemView.findViewById(R.id.pis_distance);
		imageView = itemView.findViewById(R.id.pis_image);
		noImageView = itemView.findViewById(R.id.pis_no_image);
		locationLayout = itemView.findViewById(R.id.pis_location_layout);

		itemView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Sends the adapter position at tap time, which may be RecyclerView.NO_POSITION (-1) while
		// the item is being removed or an update is pending.
		listener.onItemClick(getAdapterPosition());
	}
}
