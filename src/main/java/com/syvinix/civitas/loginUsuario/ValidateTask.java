package com.syvinix.civitas.loginUsuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ActivateUserResponse;
import app.api.response.ApiService;

import com.syvinix.civitascanovelles.R;

/** Asynchronous task that activates the account with the code the user received by email */

public class ValidateTask extends AsyncTask<Void, Void, ActivateUserResponse> {
    private String email;
    private String code;
    private Context context;
    private ProgressDialog progressDialog;
    private ValidateCallback callback;

    /** Callback to notify if the account was activated or not. */
    public interface ValidateCallback {
        void onValidateSucceeded(String token);
        void onValidateFailed(ValidarUsuario.ValidateError error);
    }

    /**
     * Constructor of the task which serves to retrieve the api response asynchronously and in
     * background.
     * @param context activity context needed for dialog control
     * @param email user's email for the account
     * @param code validation code received by email
     */

    public ValidateTask(Context context, String email, String code) {
        this.context = context;
        this.email = email;
        this.code = code;
    }

    /**
     * Execute the call to the activation api method with the given email and code
     */

    @Override
    protected ActivateUserResponse doInBackground(Void... voids) {
        return ApiService.activateUser(this.email, this.code);
    }

    /**
     * Handles the response of the API call for activating the account
     * @param rlt result obtained from the call to the API.
     */

    @Override
    protected void onPostExecute(ActivateUserResponse rlt){
        super.onPostExecute(rlt);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null response is reported to the caller as NO_INTERNET.
        if (rlt == null){
            if(callback != null){
                callback.onValidateFailed(ValidarUsuario.ValidateError.NO_INTERNET);
            }
            return;
        }

        if(rlt.isFailed())
            this.callback.onValidateFailed(rlt.getError());
        else
            this.callback.onValidateSucceeded(rlt.getMessage());
    }

    /**
     * Set callback for notifying
     * @param cb callback for the thread
     */
    public void setCallback(ValidateCallback cb){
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
     * Open waiting dialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(this.context.getString(R.string.txt_dialog_loading_content));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
