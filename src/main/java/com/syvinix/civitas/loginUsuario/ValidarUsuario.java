package com.syvinix.civitas.loginUsuario;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitas.AppConstants;
import com.syvinix.civitas.MainActivity;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

/** Validation controller, it serves to introduce the user validation code after receiving his mail */

public class ValidarUsuario extends AppCompatActivity {
    private EditText codeField;
    private Button validateButton;
    private Button resendButton;
    /**
     * Non-null while a validation request is in flight. It is tracked apart from codeSendTask, so
     * a validate and a resend can overlap.
     */
    private ValidateTask validateTask;
    /**
     * Non-null while a resend request is in flight. Both code-send callbacks clear it.
     */
    private CodeSendTask codeSendTask;

    /**
     * Error enumeration for validation
     */

    public enum ValidateError {
        NO_CODE,
        /**
         * CODE_SENT reports success, yet it is routed through showError to display its
         * confirmation text.
         */
        CODE_SENT,
        NO_CODE_TO_MAIL,
        BLOCKED_CODE_SEND,
        NO_USER,
        NO_ACTIVABLE,
        BAD_CODE,
        NO_INTERNET,
        NONE
    }


    //callback for all the api calls

    private ValidateTask.ValidateCallback validateCallback = new ValidateTask.ValidateCallback() {

        /**
         * Manage the response from the API by starting the incidents view.
         * @param token message returned for the api with the user login info.
         */
         @Override
        public void onValidateSucceeded(String token) {
            // Cleared first so the task slot is free before the activity finishes.
            validateTask = null;
            // everything ok on validation, go to the incidents list
            UserPrefs session = UserPrefs.getInstance();
            session.init(getBaseContext());
            // The activation, like the login, returns the session token.
            session.setToken(token);
            Intent mainScreen = new Intent(getBaseContext(), MainActivity.class);
            mainScreen.putExtra("pushNotification", true);
            startActivity(mainScreen);
            // finish() keeps Back from returning to the validation form.
            finish();
        }

        /**
         * Handle failures on validation action by setting the asynctask to null and showing the
         * error on screen.
         * @param error error code returned by the api.
         */
         @Override
        public void onValidateFailed(ValidateError error) {
            validateTask = null;
            showError(error);
        }
    };

    /**
     * Handle the errors given after a validation attempt, in fact most of them are just showed in a toast
     * @param error error code for the log
     */
    
    private void handleValidateError(ValidateError error) {
        // Every case only breaks, so an error results in nothing beyond the toast in showError.
        switch (error) {

            case CODE_SENT:
                break;
            case NO_CODE_TO_MAIL:
                break;
            case BLOCKED_CODE_SEND:
                break;
            case NO_USER:
            case NO_ACTIVABLE:
                break;
            case BAD_CODE:
                break;
            case NO_CODE:
                break;
            case NO_INTERNET:
            case NONE:
            default:
                break;
        }
    }


    private CodeSendTask.CodeSendCallback codeSendCallback = new CodeSendTask.CodeSendCallback() {
        /**
         * When code sent, interrupt task and show confirmation
         */
        @Override
        public void onCodeSent() {
            codeSendTask = null;
            // Success reuses showError to show the code-sent confirmation as a toast.
            showError(ValidateError.CODE_SENT);
        }

        /**
         * Clear code request task and show error
         * @param error error returned by the api on code request
         */
        @Override
        public void onCodeFailed(ValidateError error) {
            codeSendTask = null;
            showError(error);
        }
    };

    /**
     * Starts send code task with given email
     * @param email email address to send the code to
     */
    
    private void sendCode(String email) {
        // A resend tap made while another resend is running is ignored without any message.
        if (codeSendTask == null) {
            codeSendTask = new CodeSendTask(this, email);
            codeSendTask.setCallback(codeSendCallback);
            codeSendTask.execute();
        }
    }

    /**
     * Check validation task with given parameters and start if everything looks ok.
     * @param email given email address.
     * @param code given code from mail.
     */
    
    private void attemptValidate(String email, String code) {
        // Only an empty code is checked locally. The email is sent as received from the intent,
        // even if null.
        ValidateError error = ValidateError.NONE;
        if (code.equals("")){
            error = ValidateError.NO_CODE;
        }
        if (error == ValidateError.NONE) {
            // Taps made while a validation task is running are ignored without any message.
            if (validateTask == null) {

                validateTask = new ValidateTask(this, email, code);
                validateTask.setCallback(validateCallback);
                validateTask.execute();
            }
        } else {
            showError(error);
        }
    }

    /**
     * Shows message with error and handles it
     * @param error error received from api call
     */
    
    private void showError(ValidateError error) {
        int strId;
        switch (error) {
            case NO_INTERNET:
                strId = R.string.err_no_internet;
                break;
            case NO_USER:
                strId = R.string.err_user_no_existe_131;
                break;
            case NO_ACTIVABLE:
                strId = R.string.err_user_ya_activo_133;
                break;
            case BAD_CODE:
                strId = R.string.err_user_code_132;
                break;
            case CODE_SENT:
                strId = R.string.txt_code_sent;
                break;
            case NO_CODE_TO_MAIL:
                strId = R.string.err_code_no_sent_142;
                break;
            case BLOCKED_CODE_SEND:
                strId = R.string.err_code_resend_blocked_143;
                break;
            case NO_CODE:
                strId = R.string.err_no_code;
                break;
            // NONE and any unlisted value show the no-internet text.
            default:
                strId = R.string.err_no_internet;
                break;
        }
        // The toast is shown before handleValidateError runs.
        Toast.makeText(this, getString(strId), Toast.LENGTH_SHORT).show();
        handleValidateError(error);
    }

    /**
     * Find buttons and text fields on screen
     */
    
    private void bindViews() {
        codeField = findViewById(R.id.txt_user_code);
        validateButton = findViewById(R.id.btn_validate);
        resendButton = findViewById(R.id.btn_resend_code);
    }

    /**
     * setListeners configures the behavior of the actions on the button, by attempting to validate
     * account, and to send again the code to the mail.
     */
    
    private void setListeners() {
        validateButton.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick when button pressed sends the code typed by user to the api
             * @param view clicked button view
             */
            public void onClick(View view) {
                String code = codeField.getText().toString();
                attemptValidate(getEmail(), code);
            }
        });
        resendButton.setOnClickListener(new View.OnClickListener() {
            /**
             * onClick requests a new code for given email and shows messages accordingly
             * @param view clicked button view
             */
            public void onClick(View view) {
                sendCode(getEmail());
            }
        });
    }

    /**
     * onCreate for validate activity, load the view layout and also get the fields and buttons in screen.
     * @param savedInstanceState bundle for state of the instance to recover data after closing and
     *                           opening.
     */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_validate);
        bindViews();
        setListeners();

        // Requests still running when the activity was recreated (rotated) report here.
        Object[] tasks = (Object[]) getLastCustomNonConfigurationInstance();
        if (tasks != null) {
            validateTask = (ValidateTask) tasks[0];
            codeSendTask = (CodeSendTask) tasks[1];
        }
        if (validateTask != null) {
            validateTask.setCallback(validateCallback);
            validateTask.setContext(this);
        }
        if (codeSendTask != null) {
            codeSendTask.setCallback(codeSendCallback);
            codeSendTask.setContext(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{validateTask, codeSendTask};
    }

    @Override
    protected void onDestroy() {
        // The tasks' dialogs belong to this activity's window.
        if (validateTask != null)
            validateTask.setContext(null);
        if (codeSendTask != null)
            codeSendTask.setContext(null);
        super.onDestroy();
    }

    /**
     * getEmail returns the email passed to this activity in its intent
     * @return email from the intent extras
     */
    
    public String getEmail() {
        // The email is read from the launching intent on each call. It is null when the activity
        // was started without the USER_MAIL extra.
        return getIntent().getStringExtra(AppConstants.USER_MAIL);
    }
}
