/*
 * Holds one event in mutable fields, filled either by the JSON constructor or by the no-argument
 * constructor plus the setters. Day, month and year are not stored: each getter rebuilds them on
 * every call from the start time, so a later setTime changes all three.
 */
package com.syvinix.civitas.calendario;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * One calendar event, read from the server's JSON or from the eventos table. Times are seconds
 * since the epoch; day, month (1-based) and year are those of the start time on this device.
 */
public class CalendarEvent {

    /**
     * Server id; EventAdapter puts it in the detail Intent under the key "ID".
     */
    private int id;
    private String title;
    private String body;
    private String place;
    /**
     * Start time in seconds; getDay, getMonth and getYear read it through startCalendar.
     */
    private long time;
    /**
     * End time in seconds; nothing here checks that it is not before the start.
     */
    private long timeFinal;
    private String imageUrl;
    /**
     * Colour text that EventAdapter hands to Color.parseColor, so it must be in a form that method
     * accepts.
     */
    private String color;
    private double latitude;
    private double longitude;

    public CalendarEvent() {
    }

    /**
     * The first missing or mistyped key throws JSONException.
     */
    public CalendarEvent(JSONObject eventJson) throws JSONException {
        // Every key is required: a JSON value that lacks "lat" throws even when all earlier keys
        // were read.
        this.setId(eventJson.getInt("id"));
        this.setTitle(eventJson.getString("titulo"));
        this.setBody(eventJson.getString("cuerpo"));
        this.setPlace(eventJson.getString("lugar"));
        this.setTime(eventJson.getLong("time"));
        this.setTimeFinal(eventJson.getLong("timeFinal"));
        this.setImageUrl(eventJson.getString("urlImage"));
        this.setColor(eventJson.getString("color"));
        this.setLatitude(eventJson.getDouble("lat"));
        this.setLongitude(eventJson.getDouble("lon"));
    }

    /**
     * Each call makes a new Calendar in the device's default time zone, so the same time can fall
     * on different days on different devices.
     */
    private Calendar startCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Seconds become milliseconds here; for example time 0 is 1 January 1970 UTC, which a zone
        // west of UTC reads as 31 December 1969, giving day 31, month 12, year 1969.
        calendar.setTimeInMillis(time * 1000L);
        return calendar;
    }

    public int getDay() {
        return startCalendar().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the month of the start time, 1-based
     */
    public int getMonth() {
        // Calendar.MONTH counts from 0, so January comes out as 0 + 1 = 1 and December as 11 + 1 =
        // 12.
        return startCalendar().get(Calendar.MONTH) + 1;
    }

    public int getYear() {
        return startCalendar().get(Calendar.YEAR);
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

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTimeFinal() {
        return timeFinal;
    }

    public void setTimeFinal(long timeFinal) {
        this.timeFinal = timeFinal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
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
}
