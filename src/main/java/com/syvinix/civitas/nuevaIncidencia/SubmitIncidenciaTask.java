/*
 * Sends an incident to the server on a background thread and reports the outcome on the main
 * thread through an optional callback. A null response is treated as no connection. Otherwise the
 * local image files named in the response are deleted first. The callback then hears of success or
 * of the server's error type. Set the callback before the task finishes, or the outcome goes
 * unreported.
 */
package com.syvinix.civitas.nuevaIncidencia;

import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.IncidentImagesResponse;

import com.syvinix.civitas.model.Incident;

import java.io.File;
import java.util.List;

public class SubmitIncidenciaTask extends AsyncTask<Void, Void, IncidentImagesResponse> {

    public interface IncidenciaCallback {
        void onSuccess(Incident incidencia);

        void onError(NuevaIncidencia.ErrorType errorType);
    }

    /**
     * This may stay null, and every use below checks for it.
     */
    private IncidenciaCallback callback;

    private Context context;

    private Incident incidencia;

    private String sessionToken;

    private String language;

    public SubmitIncidenciaTask(Context context, Incident incidencia, String sessionToken, String language) {
        this.context = context;
        this.incidencia = incidencia;
        this.sessionToken = sessionToken;
        this.language = language;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected IncidentImagesResponse doInBackground(Void... voids) {
        return ApiService.sendIncidencia(context, language, sessionToken, incidencia);
    }

    @Override
    protected void onPostExecute(IncidentImagesResponse response) {
        super.onPostExecute(response);

        if (response == null) {
            if (callback != null) {
                callback.onError(NuevaIncidencia.ErrorType.NO_INTERNET);
            }
            return;
        }

        // remove the local image files that were sent
        List<String> names = response.getNames();
        // Deletion runs whether or not the response is marked failed. A name with no file behind
        // it is skipped.
        if (names != null) {
            for (String name : names) {
                File file = new File(name);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        if (callback != null) {
            // A failed response passes its own error type. Otherwise the incident carried in the
            // response goes to onSuccess.
            if (response.isFailed()) {
                callback.onError(response.getError());
            }
            else {
                callback.onSuccess(response.getIncident());
            }
        }
    }

    public void setCallback(IncidenciaCallback callback) {
        this.callback = callback;
    }
}
