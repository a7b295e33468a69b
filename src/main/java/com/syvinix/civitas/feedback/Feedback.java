/*
 * Screen where the user sends an opinion with an alias and an email after accepting the RGPD
 * consent. The send menu item validates the form, shows a progress dialog the user cannot cancel
 * and starts a FeedbackTask. The task's callback, built in initViews, closes the dialog. On
 * success it also saves the alias and email to UserPrefs and closes the screen. The running task
 * passes to the next instance as the non-configuration instance and is reattached to the new
 * callback in onCreate. A non-null sendTask marks a send in progress.
 */
package com.syvinix.civitas.feedback;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvinix.civitas.nuevaIncidencia.NuevaIncidencia;
import com.syvinix.civitas.utils.UserPrefs;
import com.syvinix.civitascanovelles.R;

public class Feedback extends AppCompatActivity {

    private EditText aliasEditText;
    private EditText mailEditText;
    private EditText opinionEditText;
    private CheckBox rgpdCheckBox;

    private Toolbar toolbar;
    private UserPrefs userSession;

    /**
     * A new dialog is made on each showSendingDialog call; only the send callback or onDestroy
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-null while a send is running; this blocks a second send, and it is what
     * onRetainCustomNonConfigurationInstance passes on.
     */
    private FeedbackTask sendTask;
    private FeedbackTask.FeedbackCallback sendCallback;

    /**
     * Configura y muestra la toolbar
     */
    private Toolbar initToolbar() {
        // The toolbar is looked up and set as the action bar only once; later calls return the
        // cached view.
        if (toolbar == null) {
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.txt_title_feedback);
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

        }
        return toolbar;
    }

    /**
     * Valida los campos del formulario
     *
     * @return true si esta correcto, false si no
     */
    private boolean validateForm() {
        // Checks run in form order and stop at the first failure, so only one message is shown; an
        // empty alias and an empty email report only the alias.
        boolean correcto = false;
        String errorString = null;
        if (aliasEditText.getText().toString().isEmpty()) {
            errorString = this.getString(R.string.txt_error_feedback_alias);
        } else if (mailEditText.getText().toString().isEmpty()) {
            errorString = this.getString(R.string.txt_error_feedback_email);
        } else if (opinionEditText.getText().toString().isEmpty()) {
            errorString = this.getString(R.string.txt_error_feedback_opinion);
        } else if (!rgpdCheckBox.isChecked()) {
            errorString = this.getString(R.string.checkbox_rgpd_error);
        } else {
            correcto = true;
        }
        if (!correcto) {
            Toast.makeText(this, errorString, Toast.LENGTH_SHORT).show();
        }

        return correcto;
    }


    private void setupRgpdCheckbox() {
        rgpdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box opens the notice; unchecking does nothing here, including
                // the dialog's own setChecked(false).
                if (isChecked) {
                    //se muestra el dialogo con el texto obligatorio de rgpd
                    LayoutInflater inflater = LayoutInflater.from(Feedback.this);
                    final View view = inflater.inflate(R.layout.rgpd_custom_text, null);
                    TextView rgpdText = view.findViewById(R.id.text_rgpd);
                    Spanned text;
                    // Links in the notice are made tappable only on API 24 and up; older versions
                    // get the legacy fromHtml parse and no movement method.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        rgpdText.setMovementMethod(LinkMovementMethod.getInstance());
                        text = Html.fromHtml(getResources().getString(R.string.checkbox_rgpd_text), Html.FROM_HTML_MODE_COMPACT);
                    } else {
                        text = Html.fromHtml(getResources().getString(R.string.checkbox_rgpd_text));
                    }
                    rgpdText.setText(text);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Feedback.this);
                    dialog.setTitle(getString(R.string.checkbox_rgpd_title));
                    dialog.setView(view);
                    // The positive button has no listener, so accepting just closes the dialog and
                    // leaves the box checked.
                    dialog.setPositiveButton(getString(R.string.checkbox_rgpd_positive), null);
                    dialog.setNegativeButton(getString(R.string.checkbox_rgpd_negative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            rgpdCheckBox.setChecked(false);
                        }
                    });
                    dialog.show();

                }
            }
        });
    }

    /**
     * Encuentra y configura las vistas en la actividad
     */
    private void initViews() {
        aliasEditText = findViewById(R.id.feedback_alias_edittext);
        mailEditText = findViewById(R.id.feedback_mail_edittext);
        opinionEditText = findViewById(R.id.feedback_opinion_edittext);
        rgpdCheckBox = findViewById(R.id.checkbox_rgpd);
        setupRgpdCheckbox();
        // Prefills the alias and email from the saved session, so userSession must be set and
        // initialised before initViews runs.
        aliasEditText.setText(userSession.getName());
        mailEditText.setText(userSession.getEmail());

        sendCallback = new FeedbackTask.FeedbackCallback() {

            @Override
            public void onError(NuevaIncidencia.ErrorType error) {
                // Clearing the task lets the user send again; the form keeps what was typed.
                sendTask = null;
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String feedbackId) {
                // The values saved are those in the fields now, and they prefill the form on the
                // next visit.
                userSession.setName(aliasEditText.getText().toString());
                userSession.setEmail(mailEditText.getText().toString());

                progressDialog.dismiss();
                Toast.makeText(Feedback.this, getString(R.string.txt_ok_feedback), Toast.LENGTH_SHORT).show();
                sendTask = null;
                finish();
            }


        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        toolbar = initToolbar();
        userSession = UserPrefs.getInstance();
        userSession.init(getBaseContext());
        initViews();

        // A send still running when the screen was recreated (rotated) reports to this screen.
        sendTask = (FeedbackTask) getLastCustomNonConfigurationInstance();
        // The new callback replaces the one tied to the destroyed screen. The dialog is shown
        // again because onDestroy dismissed the old one.
        if (sendTask != null) {
            showSendingDialog();
            sendTask.setCallback(sendCallback);
        }
    }

    private void showSendingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.txt_dialog_sending_feedback_title);
        progressDialog.setMessage(getString(R.string.txt_dialog_sending_feedback_content));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return sendTask;
    }

    @Override
    protected void onDestroy() {
        // The dialog belongs to this screen's window; a recreated screen shows its own.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_send:

                // An invalid form shows its toast and sends nothing; a tap while sendTask is
                // non-null is ignored.
                if (validateForm() && sendTask == null) {
                    showSendingDialog();


                    sendTask = new FeedbackTask(
                            aliasEditText.getText().toString(), mailEditText.getText().toString(), opinionEditText.getText().toString()
                    );
                    sendTask.setCallback(sendCallback);
                    sendTask.execute();
                }


        }
        // Handled and unhandled items alike end with false.
        return false;
    }
}
