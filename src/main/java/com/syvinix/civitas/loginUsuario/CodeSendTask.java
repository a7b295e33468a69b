package com.syvinix.civitas.loginUsuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.ValidateUserResponse;

import com.syvinix.civitascanovelles.R;

/** Asynchronous task for sending control code back to email in case it was lost */

public class CodeSendTask extends AsyncTask<Void, Void, ValidateUserResponse> {
    private String email;
    private Context context;
    private ProgressDialog progressDialog;
    private CodeSendCallback callback;

    /** Callback to notify if code succeeded to be sent or not. */
    public interface CodeSendCallback {
        void onCodeSent();
        void onCodeFailed(ValidarUsuario.ValidateError error);
    };

    /**
     * Constructor of the task which serves to retrieve the api response asynchronously and in
     * background.
     * @param context activity context needed for dialog control
     * @param email user's email for the account
     */

    public CodeSendTask(Context context, String email) {
        // The context must be an activity, because a progress dialog is shown on it in
        // onPreExecute.
        this.context = context;
        this.email = email;
    }

    /**
     * Execute the call to the resend code api method with the given email
     */
    
    @Override
    protected ValidateUserResponse doInBackground(Void... voids) {
        // Runs on a background thread, so no views may be touched here. The email may be null if
        // the validation screen had no extra.
        return ApiService.sendValidationCode(this.email);
    }

    /**
     * Handles the response of the API call for sending code to email
     * @param rlt result obtained from the call to the API.
     */
    
    @Override
    protected void onPostExecute(ValidateUserResponse rlt){
        super.onPostExecute(rlt);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null response is reported to the caller as NO_INTERNET.
        if (rlt == null){
            if(callback != null){
                callback.onCodeFailed(ValidarUsuario.ValidateError.NO_INTERNET);
            }
            return;
        }

        // The callback is used here without a null check, so setCallback must run before
        // execute().
        if(rlt.isFailed())
            this.callback.onCodeFailed(rlt.getError());
        else
            this.callback.onCodeSent();
    }

    /**
     * Set callback for nofitying
     * @param cb callback for the thread
     */
    public void setCallback(CodeSendCallback cb){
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

    @Override
    /**
     * Open waiting dialog
     */
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(this.context.getString(R.string.txt_dialog_loading_content));
            // Not cancellable: the screen stays blocked until onPostExecute dismisses the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
