/*
 * Fetches one month of events for a language from ApiService on a background thread, then reports
 * on the UI thread to a LoadListener. A null result or a failed response gives onError, a response
 * with events gives onLoaded, and any other response gives onEmpty. setListener has to be called
 * before execute, because only the null-result branch checks the listener.
 */
package com.syvinix.civitas.calendario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syvinix.canovelles.App;
import com.syvinix.civitascanovelles.R;

import app.api.response.ApiService;
import app.api.response.EventsResponse;

import java.util.List;

public class EventLoadTask extends AsyncTask<Void, Void, EventsResponse> {

    /**
     * month and year are passed back as given to the constructor, so the receiver knows which
     * month the result belongs to.
     */
    public interface LoadListener {
        void onLoaded(List<CalendarEvent> events, int month, int year);
        void onEmpty(int month, int year);
        void onError();
    }

    private androidx.appcompat.app.AppCompatActivity activity;  // Part of the Context required for the Service call
    private ProgressDialog progressDialog;  // Progress Dialog to interact to the user
    private App app;  // Just to get the device token from the application
    private Context context;  // App Context
    private String language;  // Language
    /**
     * month is 1-based, as CalendarFragment passes it.
     */
    private int month, year;  // Date for search
    private LoadListener listener;

    public EventLoadTask(androidx.appcompat.app.AppCompatActivity context, String language, int month, int year) {
        this.context = context;
        this.language = language;
        this.month = month;
        this.year = year;

        // The context must be an AppCompatActivity whose application is App, since the device
        // token comes from it.
        this.activity = (androidx.appcompat.app.AppCompatActivity) this.context;
        this.app = (App) activity.getApplication();
    }

    @Override
    protected EventsResponse doInBackground(Void... params) {
        // Runs off the UI thread; the device token is read from App on each call.
        return ApiService.fetchEvents(language, app.getDeviceToken(activity), month, year);
    }

    @Override
    protected void onPostExecute(EventsResponse result) {
        super.onPostExecute(result);
        if( result == null ) {
            if( listener != null ) {
                listener.onError();
            }
            return;
        }
        // A showing dialog is dismissed and dropped before the listener is told the outcome.
        if( progressDialog != null && progressDialog.isShowing() ){
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Failed responses go to onError before any check for events.
        if( result.isFailed() ){
            listener.onError();
        }
        else if( result.hasEvents() ){
            listener.onLoaded(result.getEvents(), month, year);
        }
        else {
            listener.onEmpty(month, year);
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if( progressDialog == null ) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(context.getString(R.string.txt_dialog_loading_content));
            progressDialog.setCancelable(false);  // Not cancelable, will have to wait for the dialog
        }
    }
}
