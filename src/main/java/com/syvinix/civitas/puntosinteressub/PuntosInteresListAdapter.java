/*
 * Fills RecyclerView rows with points of interest and opens the detail screen, passing the point's
 * id, when a row is tapped. Binding picks a stored or computed distance and either the main image,
 * loaded by URL, or a placeholder styled from the point's category in the repository. The places
 * list is shared by reference, and addPlaces and setPlaces do not notify RecyclerView, so callers
 * must trigger a refresh themselves.
 */
package com.syvinix.civitas.puntosinteressub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvinix.canovelles.App;
import com.syvinix.civitas.detallepuntosinteres.DetallePuntosInteres;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.model.PoiCategory;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class PuntosInteresListAdapter extends RecyclerView.Adapter<PuntosInteresViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	private android.content.Context context;
	private List<PuntoInteres> places;
	private App app;
	private IncidenciaRepository database;

	public PuntosInteresListAdapter(android.content.Context context, List<PuntoInteres> places) {

		super();

		this.context = context;
		// Not copied: addPlaces appends into this same list object, so the caller's list grows
		// too.
		this.places = places;
		app = (App) context.getApplicationContext();
		database = app.getRepository();
	}

	@Override
	public long getItemId(int position) {

		return places.get(position).getId();
	}

	@Override
	public void onBindViewHolder(PuntosInteresViewHolder holder, int position) {

		PuntoInteres place = places.get(position);

		holder.titleView.setText(place.getTitle());
		holder.addressView.setText(place.getAddress());

		// A non-empty stored distance wins; otherwise it is computed from the app's current
		// location, and with no location the whole location row is hidden.
		if (place.getDistance().isEmpty()) {

			if (app.getCurrentLocation() == null) {

				holder.locationLayout.setVisibility(View.GONE);
			} else {

				holder.locationLayout.setVisibility(View.VISIBLE);
				holder.distanceView.setText(place.getDistanceTo(app.getCurrentLocation()));
			}

		} else {

			holder.locationLayout.setVisibility(View.VISIBLE);
			holder.distanceView.setText(place.getDistance());
		}

		// Rows are recycled, so each branch sets both image views' visibility.
		if (place.getMainImage().isEmpty()) {

			holder.imageView.setVisibility(View.GONE);
			holder.noImageView.setVisibility(View.VISIBLE);

			PoiCategory category = database.getPoiCategory(place.getParentId());

			if (!category.getColor().isEmpty()) {

				holder.noImageView.setBackgroundColor(Color.parseColor(category.getColor()));
			}

			if (!category.getIcon().isEmpty()) {

				// The icon is a string resource name resolved in the app package; the resolved
				// string becomes the placeholder text.
				holder.noImageView.setText(context.getResources().getIdentifier(
						category.getIcon(), "string",
						"com.syvinix.civitascanovelles"));
			}

		} else {

			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(place.getMainImage(), holder.imageView);

			holder.imageView.setVisibility(View.VISIBLE);
			holder.noImageView.setVisibility(View.GONE);
		}
	}

	public void addPlaces(List<PuntoInteres> newPlaces) {

		this.places.addAll(newPlaces);
	}

	@Override
	public int getItemCount() {

		return places.size();
	}

	@Override
	public PuntosInteresViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.puntos_interes_sub_list_item, parent, false);

		return new PuntosInteresViewHolder(view, new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {

				// Reads the places field at tap time, so taps follow a later setPlaces.
				PuntoInteres place = places.get(position);

				Intent detallePuntosInteres = new Intent(context, DetallePuntosInteres.class);
				detallePuntosInteres.putExtra("idPuntoInteresSub", place.getId());
				context.startActivity(detallePuntosInteres);
			}
		});
	}

	public void setPlaces(List<PuntoInteres> newPlaces) {

		places = newPlaces;
	}
}
