/*
 * Presents the login screen where a username, password and centre are typed in. It checks them
 * locally and, when all three are filled, starts the GetRemoteURLIntent service with them packed
 * in a CredentialsVO. The typed values and the last error message live in the underscore fields:
 * onCreate restores them from saved state and afterviews copies them into the views, so input
 * survives recreation. While the screen is resumed, a fresh LoginActivityController_ listens for
 * the login and configuration broadcasts, and onPause drops it again.
 */
package com.bririlor.android.handset.activities;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bririlor.android.handset.R;
import com.bririlor.android.handset.controller.GetRemoteURLIntent;
import com.bririlor.android.handset.controller.LoginActivityController_;
import com.bririlor.android.handset.util.Settings;
import com.bririlor.android.handset.vo.user.CredentialsVO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login_activity)
class LoginActivity
        extends BaseActionBarActivity
        implements
        IOnlineActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    @ViewById(R.id.login_label)
    public TextView mLoginMsg;

    @ViewById(R.id.login_edit_username)
    public EditText mUserEdit;

    @ViewById(R.id.login_edit_password)
    public EditText mPassEdit;

    @ViewById(R.id.login_edit_centre)
    public EditText mCentreEdit;

    /**
     * Field values held between onCreate and afterviews; they stay empty strings unless saved
     * state supplies them.
     */
    protected String _usr = "";

    protected String _pas = "";

    protected String _cen = "";

    /**
     * Last validation or error message; when it is empty, afterviews leaves the label as laid out.
     */
    protected String _msg = "";

    private ProgressDialog mProgressDialog;

    private LoginActivityController_ receiver;

    /**
     * True only between onResume and onPause; reported through isActivityVisible.
     */
    private boolean activityVisible;

    /**
     * Exposes the dialog that login shows and does not dismiss on the success path, so it can be
     * reached from outside this class.
     */
    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    private Settings mSettings;

    @Override
    public Settings getSettings() {
        // Fetched from the application context on first use and cached for every later call.
        if (mSettings == null) {
            mSettings = Settings.getInstance(getApplicationContext());
        }

        return mSettings;
    }

    @Override
    public boolean isActivityVisible() {
        return activityVisible;
    }

    public void setErrorMsg(String err) {
        // Kept in _msg as well as shown, so onSaveInstanceState carries the message across
        // recreation.
        _msg = err;
        mLoginMsg.setText(_msg);
        mLoginMsg.setTextColor(getResources().getColor(R.color.error_yellow));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on a first launch, in which case the empty-string defaults stay.
        if (savedInstanceState != null) {
            _usr = savedInstanceState.getString("usr");
            _pas = savedInstanceState.getString("pas");
            _cen = savedInstanceState.getString("cen");
            _msg = savedInstanceState.getString("msg");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Reads the live views rather than the fields, because the user may have edited them after
        // they were bound.
        outState.putString("usr", mUserEdit.getText()
                                           .toString());
        outState.putString("pas", mPassEdit.getText()
                                           .toString());
        outState.putString("cen", mCentreEdit.getText()
                                             .toString());
        outState.putCharSequence("msg", _msg);
    }

    /**
     * Runs once the views are bound, after onCreate has restored the fields, so restored text and
     * message reach the screen here.
     */
    @AfterViews
    protected void afterviews() {

        if (!_msg.isEmpty()) {
            mLoginMsg.setText(_msg);
            mLoginMsg.setTextColor(getResources().getColor(R.color.error_yellow));
        }

        mUserEdit.setText(_usr);
        mPassEdit.setText(_pas);
        mCentreEdit.setText(_cen);

        // Created once per view binding and reused by every login attempt; a theme argument of 0
        // takes the default dialog theme from the context.
        mProgressDialog = new ProgressDialog(this,
                                             0);

        mCentreEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v,
                                          int actionId,
                                          KeyEvent event) {

                boolean handled = false;
                // Only the Done action on the centre field triggers login; other actions return
                // false so their default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    login();

                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // initial login Activity: back does not leave it, only hides the keyboard
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void indicateOffline(boolean isOffline) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        activityVisible = true;

        // A new controller is made on each resume and registered once per action, seven actions in
        // all.
        receiver = new LoginActivityController_();
        // login
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("GetRemoteURL"));
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("Authenticate"));
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("GetAuthenticateDB"));
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("SetAuthenticateDB"));

        // config
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("GetConfig"));
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("GetConfigDB"));
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .registerReceiver(receiver, new IntentFilter("SetConfigDB"));
    }

    @Override
    protected void onPause() {
        this.activityVisible = false;
        super.onPause();
        // Unregistering the one receiver removes all seven of its filters at once; nulling it
        // means the next onResume always builds a fresh one.
        LocalBroadcastManager.getInstance(LoginActivity.this)
                             .unregisterReceiver(this.receiver);
        this.receiver = null;
    }

    @Click(R.id.login_button)
    protected void login() {
        // launch progress dialog
        mProgressDialog.setTitle(R.string.progress_title_login);
        // The dialog is shown before validation and cannot be cancelled by the user; this method
        // dismisses it only when validation fails.
        mProgressDialog.setMessage(this.getResources()
                                       .getString(R.string.progress_msg));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // create credentials object. Here it is created as a simple container for the 3 inputs.
        CredentialsVO cred = new CredentialsVO(mUserEdit.getText()
                                                        .toString(),
                                               mCentreEdit.getText()
                                                          .toString(),
                                               mPassEdit.getText()
                                                        .toString());

        // Only input that passes every check reaches the service, carried inside the intent.
        if (this.validateInputs(cred)) {
            getBaseContext().startService(new GetRemoteURLIntent(getBaseContext(),
                                                                 cred));
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // validateInputs has just written the combined message into _msg.
            mLoginMsg.setText(_msg);
            mLoginMsg.setTextColor(getResources().getColor(R.color.error_yellow));
        }
    }

    private boolean validateInputs(CredentialsVO cred) {
        // Builds one message covering every blank field. For example, a blank username and centre
        // give login_empty_field_msg, a space, login_no_username, ", ", login_no_instance and a
        // final "."; a value of only spaces counts as blank because of trim.
        StringBuilder error = new StringBuilder();
        boolean rv = true;

        if ((cred.getSzUsername() == null) || cred.getSzUsername()
                                                   .trim()
                                                   .isEmpty()) {
            error.append(getString(R.string.login_empty_field_msg));
            error.append(" ");
            error.append(getString(R.string.login_no_username));
            rv = false;
        }

        if ((cred.getSzPassword() == null) || cred.getSzPassword()
                                                   .trim()
                                                   .isEmpty()) {
            // The shared prefix is written only by the first blank field found; later ones are
            // joined with a comma.
            if (error.length() == 0) {
                error.append(getString(R.string.login_empty_field_msg));
                error.append(" ");
            } else
                error.append(", ");

            error.append(getString(R.string.login_no_password));
            rv = false;
        }

        if ((cred.getSzInstance() == null) || cred.getSzInstance()
                                                  .trim()
                                                  .isEmpty()) {
            if (error.length() == 0) {
                error.append(getString(R.string.login_empty_field_msg));
                error.append(" ");
            } else
                error.append(", ");

            error.append(getString(R.string.login_no_instance));
            rv = false;
        }
        if (error.length() > 0)
            error.append(".");
        // Written even when every field passes, which leaves _msg empty in that case.
        _msg = error.toString();
        return rv;
    }

}
