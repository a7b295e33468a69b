/*
 * AsyncTask around a server delete. onPreExecute shows a progress dialog, doInBackground calls
 * ApiService.deleteIncidencia with the token and the incident's id, and onPostExecute dismisses
 * the dialog before it calls the callback. A null result maps to NO_INTERNET, and a failed
 * response passes its own error. On success the same Incident object goes back to the caller,
 * which removes it locally.
 */
package com.syvinix.civitas.listaIncidencias;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.ErrorStatusResponse;

import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.model.Incident;
import com.syvinix.civitascanovelles.R;

/**
 * Deletes one incidencia on the server by its id while showing a blocking dialog. It reports
 * back through IncidenciaCallback on the UI thread.
 */
public class IncidenciaLoadTask extends AsyncTask<Void, Void, ErrorStatusResponse> {
    /**
     * Used to build the dialog and read its message string, so it must be a Context that can show
     * a dialog.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private IncidenciaCallback callback;
    private String token;
    private Incident incidencia;

    public IncidenciaLoadTask(Context context, Incident incidencia, String token) {
        this.context = context;
        this.incidencia = incidencia;
        this.token = token;
    }

    public void setCallback(IncidenciaCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ErrorStatusResponse doInBackground(Void... params) {
        // incidencia must be non-null, because getId is called on the worker thread.
        return ApiService.deleteIncidencia(token, incidencia.getId());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The null check keeps a single dialog per task, and an AsyncTask instance can be executed
        // only once.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(context.getString(R.string.txt_dialog_loading_content));
            // Not cancelable, so back does not close it and it stays up until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(ErrorStatusResponse result) {
        super.onPostExecute(result);
        // A null result stands for no response at all. The dialog is dismissed before the error is
        // reported so it does not stay on screen.
        if (result == null) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (callback != null) {
                callback.onError(MainActivity.ErrorType.NO_INTERNET);
            }
            return;
        }
        // Reached for every non-null result, so the dialog is dismissed whether the delete
        // succeeded or failed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (callback != null) {
            if (result.isFailed()) {
                callback.onError(result.getError());
            } else {
                // Hands back the Incident given to the constructor, not a server copy, so the
                // caller deletes exactly the object it asked for.
                callback.onSuccess(incidencia);
            }
        }
    }

    public interface IncidenciaCallback {
        public void onSuccess(Incident incidencia);

        public void onError(MainActivity.ErrorType errorType);
    }
}
