/*
 * Application class that holds app-wide state. On create it builds and connects a Google Play
 * services client for fused location, and sets up a five-second high-accuracy location request, a
 * fixed default location and the image loader defaults. Location callbacks and explicit requests
 * all go through updateLocation, which keeps the latest Location and its LatLng. Other helpers
 * read and store the language and device token through the UserPrefs singleton, map incident
 * status codes to string resources, and convert display units.
 */
package com.syvinix.canovelles;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.syvinix.civitas.injection.IncidenciaRepository;
import com.syvinix.civitas.utils.AppContextHolder;
import com.syvinix.civitas.utils.BitmapCache;
import com.syvinix.civitas.utils.TokenGenerator;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

import java.util.Locale;

public class App extends Application implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private IncidenciaRepository repository = null;

    private Location defaultLocation;

    private LocationRequest       locationRequest;
    private GoogleApiClient       googleApiClient;

    /**
     * Both stay null until a non-null location arrives; latLng is always derived from
     * currentLocation.
     */
    private Location currentLocation;
    private LatLng   latLng;

    static public int getStatusTextRes(int status) {

        // Any status outside -1 to 3 falls through to the rejected text.
        int textRes = R.string.txt_estado_rechazada;

        switch (status) {
            case -1:
                textRes = R.string.txt_estado_borrada;
                break;
            case 0:
                textRes = R.string.txt_estado_pendiente;
                break;
            case 1:
                textRes = R.string.txt_estado_recibida;
                break;
            case 2:
                textRes = R.string.txt_estado_proceso;
                break;
            case 3:
                textRes = R.string.txt_estado_completa;
                break;
        }

        return textRes;
    }

    /** Converts dp to pixels using the context's screen density. */
    public float dpToPixels(float dp, Context context) {
        float densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // densityDpi is held as a float, so the division keeps its fraction: 420 dpi gives 420 /
        // 160 = 2.625, and 10 dp maps to 26.25 px.
        return dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /** Returns the device token. */
    public String getDeviceToken(AppCompatActivity activity) {

        UserPrefs userPrefs = UserPrefs.getInstance();
        // init binds the singleton to this context before it is read; getLanguage and saveLanguage
        // repeat it for the same reason.
        userPrefs.init(this);
        // The first call sets the flag and returns tokenFor; every later call goes through
        // getOrCreateToken with the activity.
        if(userPrefs.isNotFirstTime()) {
            return TokenGenerator.getOrCreateToken(AppContextHolder.getDeviceId(), activity);
        } else {
            userPrefs.markNoFirstTime();
            return TokenGenerator.tokenFor(AppContextHolder.getDeviceId());

        }
    }

    synchronized void buildGoogleApiClient() {
        // Builds the client used to reach Location Services
        GoogleApiClient.Builder googleApiClientBuilder = new GoogleApiClient.Builder(this);
        // This App is registered as both connection listener and failure listener, so onConnected,
        // onConnectionSuspended and onConnectionFailed below receive the results.
        googleApiClientBuilder.addConnectionCallbacks(this);
        googleApiClientBuilder.addOnConnectionFailedListener(this);
        googleApiClientBuilder.addApi(LocationServices.API);
        googleApiClient = googleApiClientBuilder.build();

    }

    @Override
    public void onLocationChanged(Location location) {
        updateLocation(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("DEBUG", "Error location");
    }

    public void setLocale(String language) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Replaces only the locale in the current configuration and pushes it back into these
        // resources, so strings resolved afterwards through getResources use the new language.
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, dm);
    }

    public String getLanguageCode() {
        String language = getLanguage();
        // Example: "es" gives "ES", while "ca" or any other value gives "ca-ES".
        if (language.equals("es"))
            return "ES";
        else
            return "ca-ES";
    }

    public void updateLocation(Location location) {
        // A null location, which getLastLocation returns when none is known, leaves the previous
        // values in place.
        if (location != null) {
            currentLocation = location;
            latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
    }

    public void saveLanguage(String language) {
        UserPrefs userPrefs = UserPrefs.getInstance();
        userPrefs.init(this);
        userPrefs.setLanguage(language);
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public IncidenciaRepository getRepository() {
        if (repository == null)
            repository = new IncidenciaRepository(this);
        return repository;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public float getDensity() {
        // Float division: a 480 dpi screen gives 480 / 160 = 3.0.
        return getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("DEBUG", "Error location");
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Below Android 6.0 location permission is granted at install, so only newer versions need
        // the runtime check; without the permission no updates are requested.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)  {

            // Registers this App as the LocationListener for locationRequest, then reads the last
            // known location at once so a value exists before the first update arrives.
            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            updateLocation(currentLocation);
        }
    }

    public String getLanguage() {
        UserPrefs userPrefs = UserPrefs.getInstance();
        userPrefs.init(this);
        String language = userPrefs.getLanguage();

        // A missing preference is replaced by the device language when that is "ca" or "es", and
        // by "es" otherwise; the choice is saved, so later calls read it from UserPrefs.
        if (language == null)
        {
            language = java.util.Locale.getDefault().getLanguage();
            if (!(language.equals("ca") || language.equals("es"))) {
                language = "es";
                userPrefs.setLanguage(language);
            }
            else {
                userPrefs.setLanguage(language);
            }
        }
        return language;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public void requestLocationUpdates() {
        // Unlike onConnected, this requests updates only on Android 6.0 and later, and only when
        // the client is already connected.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && googleApiClient.isConnected()) {

            LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
            currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            updateLocation(currentLocation);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.set(this);

        // An empty VmPolicy, with no detect options set, replaces the current one.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Empty provider name; getDefaultLocation returns these fixed coordinates.
        defaultLocation = new Location("");
        defaultLocation.setLatitude(41.6217327);
        defaultLocation.setLongitude(2.2770504);


        buildGoogleApiClient();

        // connect returns at once; onConnected or onConnectionFailed reports the outcome later.
        googleApiClient.connect();

        // To manage location updates
        locationRequest = LocationRequest.create();
        // Both intervals are 5000 ms, so updates arrive at most every five seconds.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisk(true);
        optionsBuilder.showImageOnLoading(R.color.background_grey);
        // Fades images in over 1000 ms; the three flags pick animation for network, disk and
        // memory loads, here network only.
        optionsBuilder.displayer(new FadeInBitmapDisplayer(1000, false, true, false));
        DisplayImageOptions defaultOptions = optionsBuilder.build();

        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        ImageLoaderConfiguration config = configBuilder.build();
        // ImageLoader is a singleton, so these options become the defaults for every later display
        // call in the process.
        ImageLoader.getInstance().init(config);

        BitmapCache.requirePackageName(getPackageName());

    }
}
