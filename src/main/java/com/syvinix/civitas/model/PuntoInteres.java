/*
 * Holds one place's details. It is built either from a server JSON object or field by field
 * through the setters when read from storage. Text fields start empty and the lists start as empty
 * lists. getDistanceTo formats the straight-line distance from a device location, while
 * getDistance returns the text the server supplied.
 */
package com.syvinix.civitas.model;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A place of one point-of-interest category, read from the server's JSON or from the
 * puntos_interes_sub table. A missing text is an empty string, never null.
 */
public class PuntoInteres {

    private int id;
    private String title = "";
    private String mainImage = "";
    private double latitude;
    private double longitude;
    private String address = "";
    private String facebook = "";
    private String twitter = "";
    private String instagram = "";
    private String web = "";
    private String tripadvisor = "";
    private String booking = "";
    private String schedule = "";
    private String prices = "";
    private String description = "";
    private List<String> emails = new ArrayList<>();
    private List<String> phones = new ArrayList<>();
    private List<String> images = new ArrayList<>();
    private int parentId;
    private String label = "";
    private String distance = "";

    /**
     * Used when loading from the table: every field keeps its default until a setter fills it.
     */
    public PuntoInteres() {

    }

    /**
     * Needs id, title, lat, lng and idParent. getInt, getString and getDouble throw JSONException
     * when one of these is missing, so the whole place is rejected. The other texts use optString,
     * which gives an empty string for an absent key.
     */
    public PuntoInteres(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.title = json.getString("title");
        this.mainImage = json.optString("urlImage");
        this.latitude = json.getDouble("lat");
        this.longitude = json.getDouble("lng");
        this.address = json.optString("address");
        this.facebook = json.optString("facebook");
        this.twitter = json.optString("twitter");
        this.instagram = json.optString("instagram");
        this.web = json.optString("web");
        this.tripadvisor = json.optString("tripadvisor");
        this.booking = json.optString("booking");
        this.schedule = json.optString("schedule");
        this.prices = json.optString("prices");
        this.description = json.optString("description");
        // Absent arrays become empty lists through toList. The extra photos are read from the key
        // urlPhotos, and the main picture from urlImage.
        this.emails = toList(json.optJSONArray("emails"));
        this.phones = toList(json.optJSONArray("phones"));
        this.images = toList(json.optJSONArray("urlPhotos"));
        // idParent is required, so a place read from JSON always has its category id.
        this.parentId = json.getInt("idParent");
        // Kept as sent, with no formatting; getDistanceTo computes its own distance.
        this.distance = json.optString("distance");
    }

    /**
     * Copies the array's entries as strings, in order. A null array gives an empty list rather
     * than null.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * The distance from the given location to this place: metres below one kilometre, else
     * kilometres with one decimal.
     */
    public String getDistanceTo(Location location) {
        float[] results = new float[1];
        // distanceBetween writes the distance in metres into results[0]. A one-element array is
        // enough when no bearings are needed.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        // For example, 850.4 m gives "850 m", while 1234 m is not below 1000 and gives "1.2 km",
        // using the default locale's decimal separator.
        if (results[0] < 1000) {
            // Math.round on a float returns an int, which %d accepts.
            return String.format(Locale.getDefault(), "%d m", Math.round(results[0]));
        }
        // Dividing the float by 1000 keeps the fraction, and %.1f rounds it to one decimal.
        return String.format(Locale.getDefault(), "%.1f km", results[0] / 1000);
    }

    /** The distance text the server sent, empty when it sent none. */
    public String getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getTripadvisor() {
        return tripadvisor;
    }

    public void setTripadvisor(String tripadvisor) {
        this.tripadvisor = tripadvisor;
    }

    public String getBooking() {
        return booking;
    }

    public void setBooking(String booking) {
        this.booking = booking;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getPrices() {
        return prices;
    }

    public void setPrices(String prices) {
        this.prices = prices;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getEmails() {
        // Returns the held list itself, so changes to it change this place. The same holds for
        // phones and images.
        return emails;
    }

    public void setEmails(List<String> emails) {
        // Stores the given reference without copying it.
        this.emails = emails;
    }

    public List<String> getPhones() {
        return phones;
    }

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }

    /** The extra pictures, without the main one. */
    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    /** The id of the place's category. */
    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
