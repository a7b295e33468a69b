/*
 * Holds a point-of-interest category parsed from JSON: its id, name, icon, color and how many
 * points it has. The icon and color are kept as the received strings, with no parsing.
 */
package com.syvinix.civitas.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PoiCategory {

    private int id;
    private String name;

    private String icon;

    private String color;


    /**
     * Parsed from the countPOIs key; setPoiCount can overwrite it later.
     */
    private int poiCount;

    public PoiCategory() {

    }

    /**
     * id and countPOIs arrive as strings and are parsed. Non-numeric text throws
     * NumberFormatException, and a missing key throws JSONException; neither is caught here.
     */
    public PoiCategory(JSONObject json) throws JSONException {
        this.id = Integer.parseInt(json.getString("id"));
        this.name = json.getString("name");
        this.icon = json.getString("icon");
        this.color = json.getString("color");
        this.poiCount = Integer.parseInt(json.getString("countPOIs"));
    }

    public String getColor() {
        return color;
    }

    public void setPoiCount(int poiCount) {
        this.poiCount = poiCount;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getPoiCount() {
        return poiCount;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
