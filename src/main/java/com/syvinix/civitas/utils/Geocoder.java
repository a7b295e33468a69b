/*
 * Reverse-geocodes a latitude/longitude into a street address over HTTP and hands the result to a
 * listener. A Builder gathers the coordinates, the activity and the listener, and build() rejects
 * missing coordinates. The constructor then appends the coordinates to the request URL and starts
 * a GeocodeTask at once, so no further call is needed. The task sends the request off the main
 * thread, with the app's package name and signing-certificate SHA-1 as headers. Back on the main
 * thread it parses the first result into an Address and passes it to the listener.
 */
package com.syvinix.civitas.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Geocoder  {
    private static String missingCoordinatesMessage = "Falta la latitud o la longitud en el Builder";
    private static String latLngParam = "&latlng=";
    private static String streetNumberKey = "street_number";
    private static String routeKey = "route";
    private static String localityKey = "locality";
    private static String adminAreaLevel1Key = "administrative_area_level_1";
    private static String adminAreaLevel2Key = "administrative_area_level_2";
    private static String countryKey = "country";
    private static String postalCodeKey = "postal_code";
    /**
     * Component types that onPostExecute forwards to Address.setComponent; any other type in the
     * response is dropped before reaching it.
     */
    private static String[] addressTypeKeys = new String[]{
        streetNumberKey, routeKey, localityKey, adminAreaLevel1Key, adminAreaLevel2Key, countryKey, postalCodeKey
    };

    private AppCompatActivity activity;
    /**
     * An instance field, so each Geocoder starts from the base URL and its constructor appends the
     * query exactly once.
     */
    private String requestUrl = app.api.response.ApiService.getBaseUrl() + "/maps/api/geocode/json?sensor=true";
    private OnAddressListener listener;
    private Address address;

    /**
     * Builds the query as &latlng=lat,lng then &key=..., e.g. 40.4168 and -3.7038 give
     * "&latlng=40.4168,-3.7038". A null listener or activity in the builder leaves that field
     * null.
     */
    public Geocoder(Builder builder) {
        requestUrl+=latLngParam;
        requestUrl+=builder.latitude+","+builder.longitude;
        requestUrl+="&key=YOUR_GEOCODING_API_KEY";

        if(builder.listener!=null) listener = builder.listener;
        if(builder.activity!=null) activity = builder.activity;
        // The task reads the activity, so it starts once the fields are set
        new GeocodeTask(requestUrl).execute();
    }

    /**
     * Runs requestJson in the background and parses its text on the main thread; it reads the
     * outer activity and listener fields and writes the address field.
     */
    private class GeocodeTask extends AsyncTask<Void, Void, String> {
        private String url;

        public GeocodeTask(String url) {
            this.url = url;
        }

        /**
         * Returns the whole response body with each line followed by the platform line separator,
         * or an empty string if any step throws, including a missing activity.
         */
        private String requestJson(String requestUrl) {
            HttpURLConnection connection = null;
            String res = "";
            try {
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty ("Content-Type", "application/json; charset=UTF-8");
                connection.setRequestProperty ("Accept", "application/json");
                String packageName = activity.getPackageName();
                connection.setRequestProperty("X-Android-Package", packageName);
                // getPackageSha1 gives null when the package info or its signatures can't be read.
                String sha1 = getPackageSha1(activity.getPackageManager(), packageName);
                Log.v("SHA1 GOOGLE SIGNATURE", packageName+" "+sha1);
                connection.setRequestProperty("X-Android-Cert", sha1);

                connection.setRequestMethod("POST");
                // Start the query
                connection.connect();

                // On an error status getInputStream throws, which lands in the catch and leaves
                // res empty.
                InputStream stream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                String NL = System.getProperty("line.separator");

                while ((line = reader.readLine()) != null) {
                    buffer.append(line + NL);
                }
                reader.close();

                res = buffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
            return res;
        }

        @Override
        protected String doInBackground(Void... args) {
            return requestJson(url);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // requestJson returns an empty string rather than null on failure; the JSONObject
            // constructor then throws, the catch below handles it and the listener isn't called.
            if(result==null) return;
            // A new Address replaces the field before parsing starts, so a parse failure still
            // leaves an empty Address there.
            address = new Address();
            try {
                JSONObject json = new JSONObject(result);
                // Only the first entry of "results" is read; an empty array throws JSONException
                // and no Address is delivered.
                JSONArray array = json.getJSONArray("results");
                json = array.getJSONObject(0);
                array = json.getJSONArray("address_components");
                for (int x=0; x<array.length(); ++x) {
                    JSONObject component = array.getJSONObject(x);
                    String longName = component.getString("long_name");
                    JSONArray types = component.getJSONArray("types");

                    // A component can list several types, and each accepted type stores the same
                    // long_name; a later component with the same type overwrites an earlier one.
                    for(int y=0; y<types.length(); ++y) {
                        String type = types.getString(y);
                        if(Arrays.asList(addressTypeKeys).contains(type)) {
                            address.setComponent(type, longName);
                        }
                    }
                }
                address.markComplete(true);
                // Reached only when the whole parse finished without a JSONException.
                if(listener!=null) listener.onAddressResolved(address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static class Builder {
        private String latitude;
        private String longitude;
        private OnAddressListener listener;
        private AppCompatActivity activity;

        public Builder setActivity(AppCompatActivity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * Stores the coordinates as decimal strings via String.valueOf, e.g. 40.4168 becomes
         * "40.4168", ready for the URL.
         */
        public Builder setLatLng(LatLng latLng) {
            latitude = String.valueOf(latLng.latitude);
            longitude = String.valueOf(latLng.longitude);
            return this;
        }

        public Builder setListener(OnAddressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Throws IllegalArgumentException unless setLatLng was called; activity and listener
         * aren't checked here.
         */
        public Geocoder build() {
            if(latitude==null || longitude==null)
                throw new IllegalArgumentException(missingCoordinatesMessage);
            return new Geocoder(this);
        }
    }

    public static class Address {
        public String streetNumber;
        public String route;
        public String locality;
        public String postalCode;

        /**
         * Joins route, street number and locality with single spaces and skips null or empty
         * parts, e.g. "Calle Mayor", "5", "Madrid" give "Calle Mayor 5 Madrid"; with no route the
         * result starts with a space, " 5 Madrid".
         */
        public String getStreetAddress() {
            String address = "";
            if(route!=null)
                if(!route.isEmpty())
                    address+=getRoute();

            if(streetNumber!=null)
                if(!streetNumber.isEmpty())
                    address+=" "+getStreetNumber();

            if(locality!=null)
                if(!locality.isEmpty())
                    address+=" "+getLocality();
            return address;
        }

        /**
         * Maps a component type to a field; only street number, route, locality and postal code
         * are kept.
         */
        public void setComponent(String type, String value) {
            if(type.equals(streetNumberKey)) {
                this.streetNumber = value;
            } else if(type.equals(routeKey)) {
                this.route = value;
            } else if(type.equals(localityKey)) {
                this.locality = value;
            } else if(type.equals(adminAreaLevel1Key)) {

            } else if(type.equals(adminAreaLevel2Key)) {

            } else if(type.equals(countryKey)) {

            } else if(type.equals(postalCodeKey)) {
                this.postalCode = value;
            }
        }

        public void markComplete(boolean complete) {

        }

        public String getLocality() {
            return locality;
        }

        /**
         * Postal code then locality, e.g. "28013 Madrid"; with no postal code the result starts
         * with a space.
         */
        public String getPostalLocality() {
            String address = "";
            if(postalCode!=null)
                if(!postalCode.isEmpty())
                    address+=getPostalCode();

            if(locality!=null)
                if(!locality.isEmpty())
                    address+=" "+getLocality();
            return address;
        }

        /**
         * Route, then ", " and the street number, e.g. "Calle Mayor, 5"; locality isn't included.
         */
        public String getShortAddress() {
            String address = "";
            if(route!=null)
                if(!route.isEmpty())
                    address+=getRoute();

            if(streetNumber!=null)
                if(!streetNumber.isEmpty())
                    address+=", "+getStreetNumber();
            return address;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getRoute() {
            return route;
        }

        public String getStreetNumber() {
            return streetNumber;
        }
    }

    /**
     * Takes the package's first signing signature and returns its SHA-1 digest as hex. It returns
     * null if the package info, the signature array or its first entry is missing, or if any
     * exception occurs.
     */
    public static String getPackageSha1(final PackageManager packageManager, final String packageName) {
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }
            return signatureToSha1(packageInfo.signatures[0]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hashes the certificate bytes with SHA-1 and hex-encodes them through HexUtils; returns null
     * if no SHA-1 provider exists.
     */
    private static String signatureToSha1(final Signature sig) {
        final byte[] cert = sig.toByteArray();
        try {
            final MessageDigest md = MessageDigest.getInstance("SHA1");
            final byte[] digest = md.digest(cert);
            return HexUtils.toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Called from onPostExecute, on the main thread, once an Address is parsed.
     */
    public interface OnAddressListener {
        void onAddressResolved(Address address);
    }
}
