/*
 * Shows one point of interest on a Google map inside the detail screen. newInstance stores the
 * point's id, and onCreateView reloads the point from the application repository and asks the
 * child map fragment for its map. onMapReady then enables the location layer when allowed,
 * installs the marker and info-window listeners and adds the point's marker if one was found. The
 * fragment must be hosted by DetallePuntosInteres, because onCreateView casts its activity to that
 * type.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.model.PuntoInteres;
import com.syvinix.civitascanovelles.R;

public class DetalleMapFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Host activity, used as the context for the permission check and to start the directions
     * intent.
     */
    private DetallePuntosInteres activity;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;
    private PuntoInteres pointOfInterest;

    /**
     * Only the point's id goes in the arguments, so that a fragment the system recreates reads the
     * point again in onCreateView. onMapReady skips the marker when it is null.
     */
    public static DetalleMapFragment newInstance(PuntoInteres pointOfInterest) {
        DetalleMapFragment mapFragment = new DetalleMapFragment();
        Bundle args = new Bundle();
        args.putInt("idPuntoInteresSub", pointOfInterest.getId());
        mapFragment.setArguments(args);

        return mapFragment;
    }

    /**
     * Needs both googleMap and pointOfInterest to be set, so it is only called from onMapReady
     * after the null check. The info window opens at once, while the camera move waits for the
     * map-loaded callback.
     */
    private void addMarker() {
        final LatLng latLng = new LatLng(pointOfInterest.getLatitude(),pointOfInterest.getLongitude());

        // Añado un marcador a la posición marcada
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(pointOfInterest.getTitle())
                .snippet(pointOfInterest.getDescription())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo))).showInfoWindow();

        // Muevo la cámara hacia la zona marcada y amplio el zoom
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,16.0F));
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_detalle_puntos_interes, container, false);

        // The point is read here from the id argument, so the map shows whatever the repository
        // holds for that id when the view is created.
        activity = (DetallePuntosInteres) getActivity();
        App app= (App) activity.getApplication();
        pointOfInterest = app.getRepository().getPuntoInteres(getArguments().getInt("idPuntoInteresSub"));

        // Obtengo el fragmento del mapa
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_list);

        // Cargo asincronamente el mapa.
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Si estamos en android 6.0 (Api 23) o superior, compruebo los permisos
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Activo la capa de mi localización
            this.googleMap.setMyLocationEnabled(true);
        }

        // Listener para click sobre markers
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                marker.showInfoWindow();
                // Returning false lets the map's default click handling run as well, which centres
                // the camera on the marker.
                return false;
            }
        });

        // Listener para click sobre ventanas de markers
        this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // For a point at latitude 41.5 and longitude 2.1, the query ends in
                // daddr=41.5,2.1, the directions destination. The view intent goes to whichever
                // app handles it.
                Intent intentNavegacion = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?daddr="+
                                pointOfInterest.getLatitude()+","+
                                pointOfInterest.getLongitude()));
                activity.startActivity(intentNavegacion);
            }
        });

        if(pointOfInterest != null){
            addMarker();
        }
    }
}
