/*
 * Fetches one page of points of interest for a category near a position on a background thread. It
 * hands the points and the more-pages flag to a callback on the main thread. Both a null response
 * and a response marked failed end in onError.
 */
package com.syvinix.civitas.puntosinteressub;

import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.PoisResponse;

import com.syvinix.civitas.model.PuntoInteres;

import java.util.List;

public class PuntosTask extends AsyncTask<Void, Void, PoisResponse> {

    public interface PuntosTaskCallback {
        void onPuntosLoaded(List<PuntoInteres> pois, boolean isMore);

        void onError();
    }

    private PuntosTaskCallback callback;

    private String token;
    private String languageCode;
    private double latitude;
    private double longitude;
    private int categoryId;
    /**
     * This is the 1-based page number, counted as PuntosListFragment counts pages.
     */
    private int page;

    public PuntosTask(String languageCode, String token, double latitude, double longitude, int categoryId, int page) {
        this.token = token;
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.categoryId = categoryId;
        this.page = page;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected PoisResponse doInBackground(Void... voids) {
        return ApiService.getPuntosInteres(token, languageCode, latitude, longitude, categoryId, page);
    }

    @Override
    protected void onPostExecute(PoisResponse response) {
        super.onPostExecute(response);

        if (response == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // From here on the callback is called without a null check, so setCallback has to run
        // before the task completes.
        if (response.isFailed()) {
            callback.onError();
        }
        else {
            callback.onPuntosLoaded(response.getPois(), response.isMore());
        }
    }

    public void setCallback(PuntosTaskCallback callback) {
        this.callback = callback;
    }
}
