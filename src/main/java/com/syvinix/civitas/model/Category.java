package com.syvinix.civitas.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category with Catalan and Spanish names. Every language other than Spanish falls back to
 * Catalan.
 */
public class Category {

    private int id;
    private String catalanName;
    private String spanishName;

    public Category() {

    }

    /**
     * Keys are read in this order; a missing key or a wrong type throws JSONException.
     */
    public Category(JSONObject jsonObject) throws JSONException{
        this.setId(jsonObject.getInt("a"));
        this.setCatalanName(jsonObject.getString("b"));
        this.setSpanishName(jsonObject.getString("c"));

    }

    public String getSpanishName() {
        return spanishName;
    }

    public String getLocalizedName(String lang) {
        // Case-sensitive match on "es", so "ES" gets the Catalan name. A null lang throws
        // NullPointerException.
        if (lang.equals("es")){
            return this.getSpanishName();
        } else {
            return this.getCatalanName();
        }
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getCatalanName() {
        return this.catalanName;
    }

    public void setSpanishName(String spanishName) {
        this.spanishName = spanishName;
    }

    public int getId() {
        return this.id;
    }

    public void setCatalanName(String catalanName) {
        this.catalanName = catalanName;
    }

}
