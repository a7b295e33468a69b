/*
 * Fetches the notifications for one language off the main thread and reports the outcome through a
 * NotificationsCallback on the main thread. The caller builds the task, sets the listener with
 * setListener, then calls execute. onPreExecute prepares a loading dialog that cannot be
 * cancelled. doInBackground asks ApiService for the response, and onPostExecute turns it into
 * either onNoData or onLoaded with the response's notification list. A null response goes to
 * onNoData before any dialog handling.
 */
package com.syvinix.civitas.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.NotificationsResponse;

import com.syvinix.civitas.model.PointOfInterest;
import com.syvinix.civitascanovelles.R;

import java.util.List;

/** Loads a list of notifications. */
public class FetchNotificationsTask extends AsyncTask<Void, Void, NotificationsResponse> {

    private NotificationsCallback listener;
    private ProgressDialog progressDialog;
    private Context context;
    private String language;

    public FetchNotificationsTask(Context context, String language) {
        this.context = context;
        this.language = language;
    }

    @Override
    protected NotificationsResponse doInBackground(Void... voids) {
        // Runs off the main thread; the language goes to the service unchanged.
        return ApiService.fetchNotifications(language);
    }

    @Override
    protected void onPostExecute(NotificationsResponse response) {
        super.onPostExecute(response);

        if (response == null) {
            if (listener != null) {
                listener.onNoData();
            }
            return;
        }

        // The dialog is dismissed and released only when it is currently showing, so a dialog that
        // never appeared is left as it is.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A non-null response can still be flagged as failed; that case ends in onNoData, while a
        // successful one hands its notification list to onLoaded.
        if (response.isFailed()) {
            listener.onNoData();
        } else {
            listener.onLoaded(response.getNotifications());
        }
    }

    public void setListener(NotificationsCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built once per task; here it is only configured, with a title and message
        // from resources and no way for the user to cancel it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(context.getString(R.string.txt_dialog_loading_content));
            progressDialog.setCancelable(false);
        }
    }

    public interface NotificationsCallback {
        public void onNoData();

        public void onLoaded(List<PointOfInterest> notifications);
    }
}
