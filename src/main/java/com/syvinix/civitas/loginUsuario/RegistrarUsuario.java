package com.syvinix.civitas.loginUsuario;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.AppConstants;
import com.syvinix.civitascanovelles.R;

/** Controller for register view */

public class RegistrarUsuario extends AppCompatActivity {
    /**
     * NONE means no error. PASS means the two password fields differ.
     */
    public enum RegisterError{PASS, NO_REGISTRO, NO_PASS, NO_VALIDACION_SENT, NOT_A_MAIL, ALREADY_REGISTERED, NO_INTERNET, NONE}
    private EditText passwordField;
    private EditText repasswordField;
    private EditText emailField;
    private Button registerButton;

    /**
     * Non-null while a request is in flight. A second tap starts nothing, and both callbacks clear
     * it.
     */
    private RegisterTask registerTask;

    //Callback for the api call

    private RegisterTask.RegisterCallback registerCallback = new RegisterTask.RegisterCallback() {
        /**
         * onRegisterSucceeded starts the validation activity
         */

        @Override
        public void onRegisterSucceeded() {
            // Cleared first so the task slot is free even though the activity is closing.
            registerTask = null;
            Intent userValidate = new Intent(getBaseContext(), ValidarUsuario.class);
            // The validation screen reads the email from this extra. finish() then removes the
            // form from the back stack.
            userValidate.putExtra(AppConstants.USER_MAIL, emailField.getText().toString());
            startActivity(userValidate);
            finish();
        }

        /**
         * onRegisterFailed shows error and erase register Task
         * @param error error returned by the api
         */

        @Override
        public void onRegisterFailed(RegisterError error) {
            registerTask = null;
            showError(error);
        }
    };

    /**
     * Handles error by finishing registering activity
     * @param error error returned by the api as result of the register
     */
    
    private void handleRegisterError(RegisterError error) {
        switch (error) {
            // An already registered email closes the form after the toast. Every other error keeps
            // it open.
            case ALREADY_REGISTERED:
                finish();
                break;
            case PASS:
            case NO_REGISTRO:
            case NO_PASS:
            case NO_VALIDACION_SENT:
            case NOT_A_MAIL:
            case NO_INTERNET:
            case NONE:
            default:
                break;
        }
    }

    /**
     * attemptRegister register a new user if everything is ok with the registering given info.
     *
     * @param email email for the account
     * @param pass user's desired password
     * @param repass re-typed password
     */
    
    private void attemptRegister(String email, String pass, String repass) {
        // The checks run in order, and a later failure overwrites an earlier one. Mismatched
        // passwords plus a bad email report NOT_A_MAIL. An empty password with an equal empty
        // retype reports NO_PASS.
        RegisterError error = RegisterError.NONE;
        if (!pass.equals(repass)){
            error = RegisterError.PASS;
        }
        if (!isValidEmail(email)) {
            error = RegisterError.NOT_A_MAIL;
        }
        if (pass.equals("")){
            error = RegisterError.NO_PASS;
        }
        if (error == RegisterError.NONE) {
            // Taps made while a registration task is running are ignored without any message.
            if (registerTask == null) {
                registerTask = new RegisterTask(this, email, pass);
                registerTask.setCallback(registerCallback);
                registerTask.execute();
            }
        } else {
            showError(error);
        }
    }

    /**
     * Check if given string looks like an email
     * @param txt string to check
     * @return result of the check
     */
    
    private boolean isValidEmail(CharSequence txt) {
        return Patterns.EMAIL_ADDRESS.matcher(txt).matches();
    }

    /**
     * Shows message with error and handles it
     * @param error error received from api call
     */
    
    private void showError(RegisterError error) {
        int strId;
        switch (error) {
            case NO_INTERNET:
                strId = R.string.err_no_internet;
                break;
            case NO_REGISTRO:
                strId = R.string.err_user_no_save_113;
                break;
            case ALREADY_REGISTERED:
                strId = R.string.err_user_existe_111;
                break;
            case NO_VALIDACION_SENT:
                strId = R.string.err_user_mail_no_sent_112;
                break;
            case NOT_A_MAIL:
                strId = R.string.err_no_correct_mail;
                break;
            case NO_PASS:
                strId = R.string.err_no_pass;
                break;
            case PASS:
                strId = R.string.err_no_correct_pass;
                break;
            // NONE and any unlisted value show the no-internet text.
            default:
                strId = R.string.err_no_internet;
                break;

        }
        // The toast is shown before handleRegisterError, which may finish this activity.
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
        handleRegisterError(error);
    }

    /**
     * Find buttons and text fields on screen
     */
    
    private void bindViews() {
        emailField = findViewById(R.id.txt_email_register);
        passwordField = findViewById(R.id.txt_password_register);
        repasswordField = findViewById(R.id.txt_repassword_register);
        registerButton = findViewById(R.id.btn_register);
    }

    /**
     * setListeners configures the behavior of the actions on the button, by try to register,
     * calling attemptRegister
     */
    
    private void setListeners() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick gets user's credentials and sends them to try register
             * @param view clicked button view
             */
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String repassword = repasswordField.getText().toString();
                attemptRegister(email, password, repassword);
            }
        });
    }

    /**
     * onCreate for register activity, load the view layout and also get the fields and buttons in screen.
     * @param savedInstanceState bundle for state of the instance to recover data after closing and
     *                           opening.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        bindViews();
        setListeners();

        // A registration still running when the activity was recreated (rotated) reports here.
        registerTask = (RegisterTask) getLastCustomNonConfigurationInstance();
        if (registerTask != null) {
            registerTask.setCallback(registerCallback);
            registerTask.setContext(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return registerTask;
    }

    @Override
    protected void onDestroy() {
        // The task's dialog belongs to this activity's window.
        if (registerTask != null)
            registerTask.setContext(null);
        super.onDestroy();
    }
}
