/*
 * Sends the alias, email and opinion through ApiService off the main thread and reports the
 * outcome on the main thread through a FeedbackCallback. setCallback can swap the callback while
 * the task runs, which Feedback does after rotation. A result that arrives with no callback set is
 * dropped.
 */
package com.syvinix.civitas.feedback;

import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.NewIncidentResponse;

import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;

/**
 *
 * Clase que se encarga de enviar la opinión en un hilo aparte.
 */
public class FeedbackTask extends AsyncTask<Void, Void, NewIncidentResponse> {

    private String alias;
    private String email;
    private String opinion;

    private FeedbackCallback listener;

    public FeedbackTask(String alias, String email, String opinion) {
        this.alias = alias;
        this.email = email;
        this.opinion = opinion;
    }

    @Override
    protected NewIncidentResponse doInBackground(Void... params) {
        return ApiService.sendFeedback(alias,email, opinion);
    }


    @Override
    protected void onPostExecute(NewIncidentResponse incidentResponse) {
        super.onPostExecute(incidentResponse);
        // A null response is reported as NO_INTERNET. Otherwise a failed response passes on its
        // own error, and success gets an empty id.
        if (incidentResponse == null) {
            if (listener != null) {
                listener.onError(NuevaIncidencia.ErrorType.NO_INTERNET);
            }
            return;
        }

        if (listener != null) {
            if (incidentResponse.isFailed()) {
                listener.onError(incidentResponse.getError());
            } else {
                listener.onSuccess("");
            }
        }
    }


    public void setCallback(FeedbackCallback callback) {
        this.listener = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    public interface FeedbackCallback {
        public void onSuccess(String feedbackId);

        public void onError(NuevaIncidencia.ErrorType error);

    }
}
