package com.syvinix.civitas.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category with English and Spanish names. Every language other than Spanish falls back to
 * English.
 */
public class Category {

    private int id;
    private String englishName;
    private String spanishName;

    public Category() {

    }

    /**
     * Keys are read in this order; a missing key or a wrong type throws JSONException.
     */
    public Category(JSONObject jsonObject) throws JSONException{
        this.setId(jsonObject.getInt("a"));
        this.setEnglishName(jsonObject.getString("b"));
        this.setSpanishName(jsonObject.getString("c"));

    }

    public String getSpanishName() {
        return spanishName;
    }

    public String getLocalizedName(String lang) {
        // Case-sensitive match on "es", so "ES" gets the English name. A null lang throws
        // NullPointerException.
        if (lang.equals("es")){
            return this.getSpanishName();
        } else {
            return this.getEnglishName();
        }
    }


    public void setId(int id) {
        this.id = id;
    }

    public String getEnglishName() {
        return this.englishName;
    }

    public void setSpanishName(String spanishName) {
        this.spanishName = spanishName;
    }

    public int getId() {
        return this.id;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

}
