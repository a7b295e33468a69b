package com.syvinix.civitas.loginUsuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import app.api.response.ApiService;
import app.api.response.LoginResponse;

import com.syvinix.civitascanovelles.R;

/** Background executor task for attempting login via api */

public class LoginTask extends AsyncTask<Void, Void, LoginResponse> {
    /**
     * Only the null-response path checks this for null. The other paths call it directly, so
     * setCallback must run before execute().
     */
    private LoginCallback callback;
    private String email;
    private String password;
    private Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI thread.
     */
    private ProgressDialog progressDialog;

    /** Call back to interact with caller when finishing login. */

    public interface LoginCallback {
         void onLoginSucceeded(LoginUsuario.LoginError error, String token);
         void onLoginFailed(LoginUsuario.LoginError error);
    }

    /**
     * Constructor of the task which serves to retrieve the api response asynchronously and in
     * background.
     * @param context activity context needed for dialog control
     * @param email user's email for the account
     * @param password password for the authentication as given by user
     */
    
    public LoginTask(Context context, String email, String password) {
        this.context = context;
        this.email = email;
        this.password = password;
    }

    /**
     * Calls the api to check the credentials.
     * @return parsed object from json returned by the api
     */
    
    @Override
    protected LoginResponse doInBackground(Void... voids) {
        // Runs on a background thread, so no views or dialogs may be touched here.
        return ApiService.login(this.email, this.password);
    }

    /**
     * Process the response by closing the dialog and notifying the callback.
     * @param rlt result obtained from the call to the API.
     */
    
    @Override
    protected void onPostExecute(LoginResponse rlt){
        super.onPostExecute(rlt);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // A null response is reported to the caller as NO_INTERNET.
        if (rlt == null){
            if(callback != null){
                callback.onLoginFailed(LoginUsuario.LoginError.NO_INTERNET);
            }
            return;
        }

        if(rlt.isFailed()){
            this.callback.onLoginFailed(rlt.getLoginError());
        }
        else{
            // Success also passes along the response's error value, and the caller decides what to
            // do with it.
            this.callback.onLoginSucceeded(rlt.getLoginError(), rlt.getMessage());

        }
    }

    public void setCallback(LoginCallback cb){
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
     * Called before executing the request asynchronously
     */

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog == null) {
            // The context must be able to host a dialog, so an activity is passed in rather than
            // an application context.
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setTitle(R.string.txt_dialog_loading_title);
            progressDialog.setMessage(this.context.getString(R.string.txt_dialog_loading_content));
            // Not cancellable: the screen stays blocked until onPostExecute dismisses the dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
