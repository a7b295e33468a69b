/*
 * Fetches the category list with the session token on a background thread and delivers it to
 * ListCallback on the UI thread. A null result or a failed response calls onFailure. onSuccess
 * runs only when the response has items, and a successful response with no items calls neither
 * method.
 */
package com.syvinix.civitas.listaIncidencias;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.ItemListResponse;

import com.syvinix.civitas.model.Category;
import com.syvinix.civitascanovelles.R;

import java.util.List;

public class ListaIncidenciasTask extends AsyncTask<Void, Void, ItemListResponse> {
    private Context context;
    private ProgressDialog progressDialog;
    private ListCallback callback;
    private String token;

    public ListaIncidenciasTask(Context context, String token) {
        this.context = context;
        this.token = token;
    }

    public void setCallback(ListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ItemListResponse doInBackground(Void... params) {
        return ApiService.fetchCategories(token);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created and made non-cancelable here. onPostExecute dismisses it only if
        // it is showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(context.getString(R.string.txt_dialog_loading_content));
            progressDialog.setCancelable(false);
        }
    }

    @Override
    protected void onPostExecute(ItemListResponse result) {
        super.onPostExecute(result);
        // A null result means no response came back. IncidenciasFragment turns the onFailure call
        // into a NO_INTERNET error.
        if (result == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // From here the callback is called without a null check, so setCallback must come before
        // execute.
        if (result.isFailed()) {
            callback.onFailure();
        } else if(result.hasItems()){
            callback.onSuccess(result.getItems());
        }
    }

    /**
     * onSuccess receives the response items as Category objects.
     */
    public interface ListCallback {
        public void onSuccess(List<Category> listJsonCategory);
        public void onFailure();
    }
}
