/*
 * Shows points of interest as markers on a Google map and opens a detail screen when a marker's
 * info window is tapped. Points can arrive before or after the map is ready. setPuntos stores them
 * and draws only if the map exists, and onMapReady draws any stored ones, so whichever comes last
 * does the drawing. The fragment must be hosted by ListPuntosInteresSub, and its layout must hold
 * a SupportMapFragment with id map_list.
 */
package com.syvinix.civitas.puntosinteressub;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.detallepuntosinteres.DetallePuntosInteres;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitascanovelles.R;

import java.util.HashMap;
import java.util.List;

public class MapFragment extends Fragment implements OnMapReadyCallback {

    private ListPuntosInteresSub activity;
    private App app;

    private SupportMapFragment mapFragment;
    private GoogleMap googleMap;

    private List<PuntoInteres> puntos;
    /**
     * drawMarkers fills this so that a tapped marker can be turned back into its point id.
     */
    private HashMap<Marker, Integer> markerToPuntoId;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    private void drawMarkers() {

        // The map is rebuilt on each draw, so only markers from the latest list resolve to ids.
        markerToPuntoId = new HashMap<Marker, Integer>();

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // When the app has a last known position, it is kept inside the camera bounds along with
        // the points.
        if (app.getLatLng() != null) {
            builder.include(app.getLatLng());
        }

        for (int i = 0; i < puntos.size(); i++) {

            PuntoInteres punto = puntos.get(i);
            LatLng latLng = new LatLng(punto.getLatitude(), punto.getLongitude());

            builder.include(latLng);

            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(punto.getDescription())
                    .snippet(punto.getTitle())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo)));

            markerToPuntoId.put(marker, punto.getId());

        }

        // fit the camera to all markers once the map can do so
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // An empty list leaves the camera where it is, even when the user's position was
                // added to the bounds.
                if (puntos.size() != 0) {
                    // 100 is the padding in pixels kept around the bounds.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_puntos_interes, container, false);

        activity = (ListPuntosInteresSub) getActivity();
        app = (App) activity.getApplication();

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_list);
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Below Android 6.0, location permission is granted at install time, so only newer
        // versions check it at run time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                // Returning false keeps the map's default reaction as well, which moves the camera
                // to the marker.
                return false;
            }
        });

        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(activity, DetallePuntosInteres.class);
                intent.putExtra("idPuntoInteresSub", markerToPuntoId.get(marker));
                activity.startActivity(intent);
            }
        });

        if (puntos != null) {
            drawMarkers();
        }
    }
    public void setPuntos(List<PuntoInteres> puntos) {
        this.puntos = puntos;
        if (googleMap != null) {
            // Existing markers are removed before redrawing, so each call replaces the shown set
            // rather than adding to it.
            googleMap.clear();
            drawMarkers();
        }
    }

}
