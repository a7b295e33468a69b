package com.syvinix.civitas.loginUsuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.RegisterResponse;

import com.syvinix.civitascanovelles.R;

/** Task for robust registering on API call */

public class RegisterTask extends AsyncTask<Void, Void, RegisterResponse> {

    /** User name email */
    private String email;

    /** Password for authentication */
    private String password;

    /** Activity context needed for flux control, used also for dialog window */
    private Context context;

    /** Dialog window for message showing while registering and waiting for the API.*/
    private ProgressDialog progressDialog;

    /** Callback with information to display afterwards the api call */
    private RegisterCallback callback;

    /** Callback for task for being called after succeeding or failing register API call */
    public interface RegisterCallback {
        void onRegisterSucceeded();
        void onRegisterFailed(RegistrarUsuario.RegisterError error);
    };

    /**
     * Constructor of the task which serves to retrieve the api response asynchronously and in
     * background.
     * @param context activity context needed for dialog control
     * @param email user's email for the account
     * @param password password for the authentication as given by user
     */

    public RegisterTask(Context context, String email, String password) {
        // The context must be an activity, because a progress dialog is shown on it in
        // onPreExecute.
        this.context = context;
        this.email = email;
        this.password = password;
    }

    /**
     * Execute the call to the register api method with the given email and password.
     * @param voids void
     * @return response from api
     */
    
    @Override
    protected RegisterResponse doInBackground(Void... voids) {
        // Runs on a background thread, so no views or dialogs may be touched here.
        return ApiService.register(this.email, this.password);
    }

    /**
     * Process the response by closing the dialog and notifying the callback.
     * @param rlt result obtained from the call to the API.
     */
    
    @Override
    protected void onPostExecute(RegisterResponse rlt){
        super.onPostExecute(rlt);

        // The dialog is dismissed before the callback, because the success callback finishes the
        // registration activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null response is reported to the caller as NO_INTERNET.
        if (rlt == null){
            if(callback != null){
                callback.onRegisterFailed(RegistrarUsuario.RegisterError.NO_INTERNET);
            }
            return;
        }

        // The callback is used here without a null check, so setCallback must run before
        // execute().
        if(rlt.isFailed())
            this.callback.onRegisterFailed(rlt.getError());
        else
            this.callback.onRegisterSucceeded();
    }

    /**
     *
     * @param cb callback for the thread
     */
    public void setCallback(RegisterCallback cb){
        this.callback = cb;
    }

    /**
     * Re-points the task at its activity: null while a rotation has none, then the recreated one.
     * The dialog goes with the old activity's window, and the new activity shows its own.
     * @param context activity context, or null
     */
    public void setContext(Context context){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        this.context = context;
        if (context != null)
            onPreExecute();
    }

    /**
     * Open up progress dialog while waiting api call response
     */

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The guard keeps a second dialog from stacking if this runs with one already showing.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(this.context.getString(R.string.txt_dialog_loading_content));
            // Not cancellable: the form stays blocked until onPostExecute dismisses the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
