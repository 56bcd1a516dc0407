/*
 * Shows an email-and-password form, checks it locally, posts the credentials as JSON to the login
 * API and, on an HTTP 200 reply, stores the returned profile fields through TTPreferencesActions
 * before opening the screen for the member type. The password field's Done key and the login
 * button both pass through isFieldsValid first, so doLogin runs only with a non-blank password and
 * an email that matches the pattern. doLogin shows a progress dialog that the reply branches
 * dismiss. The success callback saves userEmail, so that field must be set before the request is
 * sent.
 */
package qualaren.almafak.busapp.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.driverApp.ChooseModeActivity;
import qualaren.almafak.busapp.parentApp.FullChildrenListActivity;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.MyProgressDialog;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;
import qualaren.almafak.busapp.tools.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Bound in onCreate; isFieldsValid and doLogin read these fields directly, so they must be
     * looked up before any listener can fire.
     */
    EditText
            EmailEditText,
            PasswordEditText;
    Button LoginButton;
    MyProgressDialog progress;
    /**
     * Holds the last HTTP status reported to the login callback, and stays 0 until a reply
     * arrives.
     */
    int ResponseCode = 0;
    /**
     * Captured from the fields when doLogin starts, so the success callback stores the email that
     * was actually sent, not whatever is typed afterwards.
     */
    String userEmail,
            userPassword;
    SharedPreferences preferencesSettings ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EmailEditText = findViewById(R.id.NameEditText);
        PasswordEditText = findViewById(R.id.PasswordEditText);
        // Lets the keyboard's Done action submit the form, with the same validation as the button.
        PasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Done is consumed by returning true even when validation fails. Other editor
                    // actions return false and keep their default handling.
                    if (isFieldsValid()) doLogin();
                    return true;
                }
                return false;
            }
        });


        LoginButton = findViewById(R.id.LoginButton);
        LoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFieldsValid()) doLogin();
            }
        });
    }

    /**
     * Sends the login request. Precondition: isFieldsValid has just returned true.
     */
    public void doLogin()
    {
            userEmail = EmailEditText.getText().toString();
            userPassword= PasswordEditText.getText().toString();
            // Shown before the request starts and dismissed inside each outcome branch below.
            progress = MyProgressDialog.show(LoginActivity.this, "", "");
            // Both callers are view listeners that run on the UI thread, so this Runnable runs
            // there at once, and sendAPI is started from the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // do the asynchronous http POST request to the server and receive the final API call

                        JSONObject jsonObj = new JSONObject();
                        // If a put throws, the request is still sent with whatever keys were added
                        // before the failure.
                        try {
                            jsonObj.put("email", userEmail);
                            jsonObj.put("password", userPassword);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String inputData = jsonObj.toString();

                        TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY,AppConstants.LOGIN_API, inputData, TTHttpAsyncCall.POST_REQUEST, LoginActivity.this, new AsyncResponse() {
                            public void processFinish(String output, int httpResponseCode) {

                                // Switches to the UI thread because the dialog, the alerts and
                                // startActivity below all work with the activity's views.
                                LoginActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.dismiss();

                                    ResponseCode = httpResponseCode;
                                    // 200 carries the profile, 403 means the server rejected the
                                    // credentials, and any other status gets the generic error
                                    // alert.
                                    if(httpResponseCode == HttpURLConnection.HTTP_OK)
                                    {
                                        try {

                                            // Every key is read with getInt or getString, so a
                                            // missing key throws into the catch. All reads come
                                            // before the first store, so a partial reply saves
                                            // nothing and opens no screen.
                                            JSONObject result = new JSONObject(output);
                                            int membertype = result.getInt("membertype");
                                            int id = result.getInt("id");
                                            String name = result.getString("name");
                                            String busid = result.getString("busid");
                                            String schoollocation = result.getString("schoollocation");
                                            String childrenId = result.getString("childrenid");


                                            // Numbers are stored as strings, for example id 42
                                            // becomes "42" through ""+id.
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CHILDREN_IDS,childrenId,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.SCHOOL_LOCATION,schoollocation,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.BUS_ID,busid,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.EMAIL,userEmail,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.USER_ID,""+id,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.NAME,name,LoginActivity.this);
                                            TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.MEMBER_TYPE,""+membertype,LoginActivity.this);

                                            // Runs after all the stores, so every value is saved
                                            // before the next activity is started.
                                            GoToMainPage(membertype);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Utils.ShowAlert(getResources().getString(R.string.Error),getResources().getString(R.string.Error),LoginActivity.this);
                                        }
                                    }
                                    else if (httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN){
                                        progress.dismiss();
                                        Utils.ShowAlert(getResources().getString(R.string.Error),getResources().getString(R.string.WrongUsernameOrPassword),LoginActivity.this);
                                    }
                                    else {
                                        progress.dismiss();
                                        Utils.ShowAlert(getResources().getString(R.string.Error),getResources().getString(R.string.Error),LoginActivity.this);
                                    }
                                }});
                            }

                            // Shows the generic error when the request reports failure instead of
                            // an HTTP reply.
                            @Override
                            public void processFailed(boolean ResumeAfterNetwork) {
                                progress.dismiss();
                                Utils.ShowAlert(getResources().getString(R.string.Error),getResources().getString(R.string.Error),LoginActivity.this);

                            }
                        });
                    } catch (IOException e) {
                        // If sendAPI throws while starting, the dialog is dismissed here and the
                        // generic error is shown.
                        e.printStackTrace();
                        progress.dismiss();
                        Utils.ShowAlert(getResources().getString(R.string.Error),getResources().getString(R.string.Error),LoginActivity.this);
                    }
                }
            });


    }

    /**
     * Driver goes to ChooseModeActivity and parent goes to FullChildrenListActivity. Both call
     * finish, so Back does not return to login. Any other value, admin included, leaves the login
     * screen open.
     */
    private void GoToMainPage(int userType)
    {
        if(userType == AppConstants.MEMBER_TYPE_ADMIN)
        {
        }
        else if(userType == AppConstants.MEMBER_TYPE_DRIVER)
        {
            startActivity(new Intent(LoginActivity.this,ChooseModeActivity.class));
            finish();
        }
        else if(userType == AppConstants.MEMBER_TYPE_PARENT)
        {
            startActivity(new Intent(LoginActivity.this,FullChildrenListActivity.class));
            finish();
        }
    }

    /**
     * Returns true only when both fields are non-blank and the email matches the pattern. On
     * failure it sets or clears the error on each field separately, so every problem shows at
     * once. For example, an empty email with a filled password marks the email as empty and clears
     * the password error.
     */
    public boolean isFieldsValid()
    {

        if(isEmpty(EmailEditText) || isEmpty(PasswordEditText) || !LoginActivity.isValidEmail(EmailEditText.getText()))
        {
            // The email checks run in order, blank first and then the pattern. The else branch
            // clears an old error when the email is fine and only the password is blank.
            if(isEmpty(EmailEditText)) {
                    EmailEditText.setError(getResources().getString(R.string.FieldCannotBeEmpty));
            }
            else if(!LoginActivity.isValidEmail(EmailEditText.getText())){
                EmailEditText.setError("Invalid email");
            }
            else{
                EmailEditText.setError(null);
            }
            if(isEmpty(PasswordEditText)) {
                    PasswordEditText.setError(getResources().getString(R.string.FieldCannotBeEmpty));
            }
            else{
                PasswordEditText.setError(null);
            }
            return false;

        }
        else {
            return true;
        }
    }

    /**
     * Uses trim, so whitespace-only text such as "   " counts as empty.
     */
    private boolean isEmpty(EditText etText) {
        if (etText.getText().toString().trim().length() > 0)
            return false;
        else
            return true;

    }

    /**
     * Null or "" returns false at once. Otherwise the platform EMAIL_ADDRESS pattern must match
     * the whole string, because matches is used rather than find.
     */
    public final static boolean isValidEmail(CharSequence str) {
        if (TextUtils.isEmpty(str)){
            return false;
        }
        else{
            return Patterns.EMAIL_ADDRESS.matcher(str).matches();
        }
    }

}
