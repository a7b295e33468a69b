/*
 * Shows one stored event chosen by the "ID" intent extra, using a layout with a collapsing image
 * header when the event has an image URL and a plain toolbar layout otherwise. bindEventData fills
 * the title, the date with start and end hours, the place and the description, then asks for the
 * map. onMapReady centres a tilted camera on the event, adds a marker with the place as its title,
 * and opens a directions link from the marker's info window. An ID of 0, the default when the
 * extra is absent, shows only the plain layout and a toast.
 */
package com.syvinix.civitas.calendario;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvinix.canovelles.App;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitascanovelles.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventoDetalle extends AppCompatActivity implements OnMapReadyCallback {

    private Toolbar toolbar;  // Toolbar
    /**
     * Set in onMapReady and not before.
     */
    public GoogleMap map;  // Google Map

    private App app;
    private IncidenciaRepository eventRepository;
    /**
     * Loaded in onCreate when the ID is not 0; bindEventData and onMapReady read it.
     */
    private CalendarEvent event;

    /**
     * Iniciem la barra d'acció
     */
    private Toolbar initToolbar() {
        // Both init methods share this field, so the toolbar is set up only once, by whichever
        // runs first.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.txt_evento_title));
            setSupportActionBar(toolbar);
            // The action bar can be null, so the home button is enabled only when one exists.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        return toolbar;
    }

    /**
     * Iniciem la barra d'acció col·lapsable
     */
    private Toolbar initCollapsingToolbar() {
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            CollapsingToolbarLayout appBarLayout = findViewById(R.id.collapsing_toolbar);
            appBarLayout.setTitle(getString(R.string.txt_evento_title));
            // A transparent expanded title keeps the title hidden over the image and visible only
            // once the bar collapses.
            appBarLayout.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        }
        return toolbar;
    }

    /**
     * Emplenem els camps amb les dades de l'event
     */
    private void bindEventData() {
        final ImageView ic_clock = findViewById(R.id.ic_clock_detalle_evento);
        ic_clock.setColorFilter(getResources().getColor(R.color.ic_detalle_evento));
        final ImageView ic_place = findViewById(R.id.ic_place_detalle_evento);
        ic_place.setColorFilter(getResources().getColor(R.color.ic_detalle_evento));
        final ImageView ic_desc = findViewById(R.id.ic_desc_detalle_evento);
        ic_desc.setColorFilter(getResources().getColor(R.color.ic_detalle_evento));

        TextView txt_titol = findViewById(R.id.txt_titulo_detalle_evento);
        txt_titol.setText(event.getTitle());
        // The color string must be one Color.parseColor accepts, such as #RRGGBB, or it throws
        // IllegalArgumentException.
        txt_titol.setBackgroundColor(Color.parseColor(event.getColor()));

        // Event times are seconds since the epoch, and 1000L keeps the product in long, e.g.
        // 1,500,000,000 s becomes 1,500,000,000,000 ms, far beyond int range.
        String data = new SimpleDateFormat("EEEE, dd MMMM 'de' yyyy", new Locale(app.getLanguage(), app.getLanguageCode())).format(new Date(event.getTime() * 1000L));
        // kk counts hours 1 to 24, so an event at midnight prints 24:00 rather than 00:00.
        String hora1 = new SimpleDateFormat("kk:mm", new Locale(app.getLanguage(), app.getLanguageCode())).format(new Date(event.getTime() * 1000L));
        String hora2 = new SimpleDateFormat("kk:mm", new Locale(app.getLanguage(), app.getLanguageCode())).format(new Date(event.getTimeFinal() * 1000L));

        TextView txt_data = findViewById(R.id.txt_data_detalle_evento);
        txt_data.setText(data + "\n" + hora1 + " - " + hora2);

        TextView txt_lloc = findViewById(R.id.txt_lloc_detalle_evento);
        txt_lloc.setText(event.getPlace());

        TextView txt_desc = findViewById(R.id.txt_descripcio_detalle_evento);
        txt_desc.setText(event.getBody());

        // Requested last, after event is in place, because onMapReady reads its coordinates and
        // place.
        initMap();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // Runs only on API 23 and above, and only when fine location is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.map.setMyLocationEnabled(true);
        }
        // The camera is tilted 45 degrees at zoom 17 for a close street view centred on the event.
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        this.map.getUiSettings().setMapToolbarEnabled(false);

        final double latitude = event.getLatitude();
        final double longitude = event.getLongitude();
        LatLng latLng = new LatLng(latitude, longitude);

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.tilt(45f);
        builder.zoom(17f);
        CameraPosition cameraPosition = builder.build();

        this.map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.draggable(false);
        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_geo));
        // The title is set on the marker once it is added, and its info window opens right away,
        // so the place shows without a tap.
        Marker marker = this.map.addMarker(markerOptions);
        marker.setTitle(event.getPlace());
        marker.showInfoWindow();

        // A tap on the info window opens a maps directions link with the event's latitude and
        // longitude as destination, handled by whatever app takes ACTION_VIEW.
        this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent goToMaps = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude));
                startActivity(goToMaps);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the application component
        app = (App) getApplication();
        eventRepository = app.getRepository();

        // 0 is both the default and the value treated as "no event", so an event must have a
        // non-zero ID to be shown.
        int eventId = getIntent().getIntExtra("ID", 0);
        if (eventId != 0) {
            event = eventRepository.getEvent(eventId);
            // Set correct view by event image/no image
            if( event.getImageUrl().isEmpty() ){
                setContentView(R.layout.evento_detalle_no_image);
                toolbar = initToolbar();
            }
            else {
                setContentView(R.layout.evento_detalle);
                toolbar = initCollapsingToolbar();
                ImageView image = findViewById(R.id.img_detalle_evento);
                ImageLoader.getInstance().displayImage(event.getImageUrl(), image);
            }
            // Fill in data
            bindEventData();
        }
        else {
            // Default view, send error message
            setContentView(R.layout.evento_detalle_no_image);
            Toast.makeText(this, "Error, no s'ha trobat l'event en bdd", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in the toolbar setup closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void initMap(){
        // setRetainInstance keeps the map fragment across configuration changes, and getMapAsync
        // later calls onMapReady on the main thread.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_detalle_evento);
        mapFragment.setRetainInstance(true);
        mapFragment.getMapAsync(this);
    }
}
