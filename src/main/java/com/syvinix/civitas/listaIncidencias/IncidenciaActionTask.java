/*
 * Registers the push token and language with the server on a background thread and reports the
 * result through ActionCallback on the UI thread. A null response is reported as a NO_INTERNET
 * error. Otherwise the response's failure flag chooses between onError with the response's own
 * error and onSuccess.
 */
package com.syvinix.civitas.listaIncidencias;

import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.PushTokenResponse;

import com.syvinix.civitas.MainActivity;

/**
 * Calls registerPushToken with the push token and language off the UI thread. No dialog is shown.
 */
public class IncidenciaActionTask extends AsyncTask<Void, Void, PushTokenResponse> {
    /**
     * Set through setCallback after construction, because the constructor only takes the token and
     * language.
     */
    private ActionCallback callback;
    private String pushToken;
    private String language;

    public IncidenciaActionTask(String pushToken, String language) {
        this.pushToken = pushToken;
        this.language = language;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected PushTokenResponse doInBackground(Void... params) {
        return ApiService.registerPushToken(pushToken, language);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(PushTokenResponse result) {
        super.onPostExecute(result);
        // Only this null branch checks for a callback before calling it.
        if (result == null) {
            if (callback != null) {
                callback.onError(MainActivity.ErrorType.NO_INTERNET);
            }
            return;
        }
        // This path calls the callback without a null check, so setCallback must run before
        // execute whenever a response can arrive.
        if (result.isFailed()) {
            callback.onError(result.getError());
        } else {
            callback.onSuccess();
        }
    }

    public interface ActionCallback {
        public void onSuccess();

        public void onError(MainActivity.ErrorType errorType);
    }
}
