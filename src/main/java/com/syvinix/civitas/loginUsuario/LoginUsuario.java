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
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.utils.PlayServicesUtils;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

/** Controller for the login view */

public class LoginUsuario extends AppCompatActivity {
    /**
     * NONE means no error. The other values come either from local field checks or from the API
     * response.
     */
    public enum LoginError{NO_PASS, BAD_PASS, NO_MAIL, NOT_A_MAIL, NOT_REGISTERED, MAIL_EXISTS, USER_NO_VALIDATE, NO_INTERNET, NONE}

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private Button signupButton;
    /**
     * Non-null while a request is in flight. attemptLogin starts no second task while it is set,
     * and both callbacks clear it.
     */
    private LoginTask loginTask;
    private UserPrefs userSession;

    // Call back for the background executor task

    private LoginTask.LoginCallback loginCallback = new LoginTask.LoginCallback() {
        /**
         * Managem the response from the API by storing the email in session and starting the
         * incidents view.
         * @param error error type returned by the api
         * @param token message returned by the api
         */

        @Override
        public void onLoginSucceeded(LoginError error, String token) {
            // Cleared first so that a later tap can start a new attempt.
            loginTask = null;
            // No case here leaves the method. Whatever error value arrives, the email is stored
            // and the incidents screen opens.
            switch (error) {
                case BAD_PASS:
                case NOT_REGISTERED:
                    break;
            }
            // The stored email is taken from the text field, not from the API response.
            userSession.setEmail(emailField.getText().toString());
            // The session token the server returns, sent with the incident requests.
            userSession.setToken(token);
            // The main screen, opened on its incidents section.
            Intent mainScreen = new Intent(getBaseContext(), MainActivity.class);
            mainScreen.putExtra("pushNotification", true);
            startActivity(mainScreen);
        }

        /**
         * Handle failures by showing errors and also setting no task running
         * @param error error code returned from backend
         */

        @Override
        public void onLoginFailed(LoginError error) {
            loginTask = null;
            showError(error);
        }
    };
    
    /**
     * Find buttons and text fields on screen
     */
    
    private void bindViews() {
        emailField = findViewById(R.id.txt_user_name);
        passwordField = findViewById(R.id.txt_user_password);
        loginButton = findViewById(R.id.btn_login);
        signupButton = findViewById(R.id.btn_signup);
    }

    /**
     * setListeners configures the behavior of the actions on the button, by starting the logging
     * checking when button on login but skipping to the page for registering a new account
     * on register.
     */
    
    private void setListeners() {
        // The session is initialised here in onCreate. onResume reads userSession later and
        // depends on this having run first.
        userSession = UserPrefs.getInstance();
        userSession.init(this.getBaseContext());
        emailField.setText(userSession.getEmail());

        loginButton.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick gets user's credentials and sends them to try login
             * @param view clicked button view
             */
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String pass = passwordField.getText().toString();
                // The password is cleared before the attempt, so any retry needs it typed again.
                passwordField.setText("");
                attemptLogin(email, pass);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick switches to register activity
             * @param view clicked button view
             */
            public void onClick(View view) {
                Intent userSignUp = new Intent(getBaseContext(), RegistrarUsuario.class);
                startActivity(userSignUp);
                // The fields are cleared on leaving for registration; onResume refills the email
                // from the session on return.
                emailField.setText("");
                passwordField.setText("");
            }
        });
    }

    /**
     * Handle the errors given after a log in attempt, in fact most of them are just showed in a toast
     * @param error error code for the log
     */
    
    private void handleLoginError(LoginError error) {
        switch (error) {
            case USER_NO_VALIDATE:
                // The validation screen reads the email from this extra. Without it, the screen
                // has no address to validate.
                Intent userValidate = new Intent(getBaseContext(), ValidarUsuario.class);
                userValidate.putExtra(AppConstants.USER_MAIL, emailField.getText().toString());
                startActivity(userValidate);
                break;
            case NO_INTERNET:
            case NONE:
            case NO_MAIL:
            case NO_PASS:
            default:
                break;
        }
    }

    /**
     * attemptLogin check if the given parameters look ok.
     * @param email not empty mail.
     * @param pass not empty password.
     */
    
    private void attemptLogin(String email, String pass) {
        // The checks run in order, and a later failure overwrites an earlier one. For example, an
        // empty email and empty password report NO_PASS. An empty email with a password reports
        // NOT_A_MAIL, because "" also fails the pattern.
        LoginError error = LoginError.NONE;
        if (email.equals("")){
            error = LoginError.NO_MAIL;
        }
        if (!isValidEmail(email)) {
            error = LoginError.NOT_A_MAIL;
        }
        if (pass.equals("")){
            error = LoginError.NO_PASS;
        }
        if (error == LoginError.NONE) {
            // Taps made while a login task is running are ignored without any message.
            if (loginTask == null) {
                loginTask = new LoginTask(this, email, pass);
                loginTask.setCallback(loginCallback);
                loginTask.execute();
            }
        } else {
            showError(error);
        }
    }

    /**
     * Check if given string look like an email.
     * @param txt email to check.
     * @return result of the check.
     */
    
    private boolean isValidEmail(CharSequence txt) {
        return Patterns.EMAIL_ADDRESS.matcher(txt).matches();
    }
    
    /**
     * showError when something fails on log in and user needs to be notified, show it on screen and
     * handle the error.
     * @param error error that will condition the message to show.
     */
    
    private void showError(LoginError error) {
        // MAIL_EXISTS, NONE and any unlisted value fall through to the no-internet text.
        int strId;
        switch (error) {
            case NO_INTERNET:
                strId = R.string.err_no_internet;
                break;
            case USER_NO_VALIDATE:
                strId = R.string.err_user_no_validado_123;
                break;

            case NOT_REGISTERED:
                strId = R.string.err_user_no_existe_121;
                break;
            case BAD_PASS:
                strId = R.string.err_user_mal_pass_122;
                break;
            case NO_MAIL:
                strId = R.string.err_no_mail;
                break;
            case NOT_A_MAIL:
                strId = R.string.err_no_correct_mail;
                break;
            case NO_PASS:
                strId = R.string.err_no_pass;
                break;
            case MAIL_EXISTS:
            default:
                strId = R.string.err_no_internet;
                break;
        }
        // The toast is shown before handleLoginError, which may open another screen.
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
        handleLoginError(error);
    }

    /**
     * onCreate for login activity, load the view layout and also get the fields and buttons in screen.
     * @param savedInstanceState bundle for state of the instance to recover data after closing and
     *                           opening.
     */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);
        bindViews();
        setListeners();

        // A login still running when the activity was recreated (rotated) reports here.
        loginTask = (LoginTask) getLastCustomNonConfigurationInstance();
        if (loginTask != null) {
            loginTask.setCallback(loginCallback);
            loginTask.setContext(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return loginTask;
    }

    @Override
    protected void onDestroy() {
        // The task's dialog belongs to this activity's window.
        if (loginTask != null)
            loginTask.setContext(null);
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getSupportActionBar().hide();
    }

    /**
     * onResume get email prepared on fields and check the google play service.
     */
    
    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the field shows the email currently stored in the session.
        emailField.setText(userSession.getEmail());
        PlayServicesUtils.checkPlayServices(this);
    }
}
