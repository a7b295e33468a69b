/*
 * Holds a point of interest parsed from JSON with single-letter keys: its id, title, image URL,
 * timestamp and description. The default constructor leaves every field unset, to be filled
 * through the setters.
 */
package com.syvinix.civitas.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PointOfInterest {

    private int id;
    private String title;
    private String description;
    private int timestamp;
    private String imageUrl;

    public PointOfInterest() {
    }

    public PointOfInterest(JSONObject poiJson) throws JSONException {

        // Every key is required. getInt and getString throw JSONException on a missing key, and
        // also when the value for a or d cannot be read as a number; the object is then not built.
        this.setId(poiJson.getInt("a"));
        this.setTitle(poiJson.getString("b"));
        this.setImageUrl(poiJson.getString("c"));
        this.setTimestamp(poiJson.getInt("d"));
        this.setDescription(poiJson.getString("e"));

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setThumbnail(byte[] decodedBytes) {
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return this.id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return description;
    }
}
