/*
 * Requests the place categories with a token and language code on a worker thread, then reports
 * the outcome to a single callback on the UI thread.
 */
package com.syvinix.civitas.lugares;

import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.PoiCategoriesResponse;

import com.syvinix.civitas.model.PoiCategory;

import java.util.List;

/**
 * Fetches the place categories and delivers the result on the UI thread.
 */
public class PoiCategoriesTask extends AsyncTask<Void, Void, PoiCategoriesResponse> {

    public interface PoiCategoriesCallback {
        void onCategoriesLoaded(List<PoiCategory> categories);

        void onError();
    }

    private PoiCategoriesCallback callback;

    private String languageCode;
    private String token;

    public PoiCategoriesTask(String languageCode, String token) {
        this.languageCode = languageCode;
        this.token = token;
    }

    @Override
    protected PoiCategoriesResponse doInBackground(Void... voids) {
        // The token goes first, then the language code.
        return ApiService.getPoiCategories(token, languageCode);
    }

    @Override
    protected void onPostExecute(PoiCategoriesResponse response) {
        super.onPostExecute(response);

        // No response and a failed response are both reported as an error, with no detail passed
        // on.
        if (response == null || response.isFailed()) {
            callback.onError();
        } else {
            callback.onCategoriesLoaded(response.getPoiCategories());
        }
    }

    /**
     * Set this before execute, because onPostExecute calls the callback without checking it.
     */
    public void setCallback(PoiCategoriesCallback callback) {
        this.callback = callback;
    }
}
