/*
 * Lets the user pick a point on a map and returns it to the caller as the activity result. The
 * starting point comes from the intent, and the map centres on it with a marker. position is the
 * one piece of state shared by the tap listener, which rewrites it, and the accept button, which
 * returns it with RESULT_OK.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvinix.civitascanovelles.R;

/**
 * Map opened from NuevaIncidencia (request 1040) with the marker's "LAT" and "LON". A tap on the
 * map moves the marker there; the accept button returns the marker's "LAT" and "LON".
 */
public class NuevaIncidenciaMapa extends AppCompatActivity implements OnMapReadyCallback {

	private LatLng position;
	private Marker marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nueva_incidencia_mapa);

		// Missing extras default to 0, so without LAT and LON the map starts at latitude 0,
		// longitude 0.
		position = new LatLng(getIntent().getDoubleExtra("LAT", 0), getIntent().getDoubleExtra("LON", 0));

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapa_nueva_incidencia);
		mapFragment.getMapAsync(this);

		// Pressing accept before the map is ready returns the starting position unchanged.
		findViewById(R.id.btn_aceptar_mapa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("LAT", position.latitude);
				data.putExtra("LON", position.longitude);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// Moves to the position without animation, at zoom 17.
		CameraPosition camera = new CameraPosition.Builder().target(position).zoom(17f).build();
		map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(position);
		markerOptions.title(getString(R.string.title_marker));
		markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo));
		marker = map.addMarker(markerOptions);

		// Registered after the marker is added, so the listener never sees a null marker.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// Both updates are needed: position is what accept returns, and the marker only
				// shows it.
				position = latLng;
				marker.setPosition(latLng);
			}
		});
	}
}
