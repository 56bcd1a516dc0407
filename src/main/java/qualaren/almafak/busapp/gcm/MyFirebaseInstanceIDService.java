package qualaren.almafak.busapp.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;
import qualaren.almafak.busapp.tools.Utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    SharedPreferences preferencesSettings;
    String refreshedToken, UserID, InstitutionId;

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        preferencesSettings = getSharedPreferences ("USER_PREFERENCES", Context.MODE_PRIVATE);

        if (refreshedToken != null) {
            SharedPreferences.Editor preferencesEditor = preferencesSettings.edit ();
            preferencesEditor.putString ("GCMToken", refreshedToken);
            preferencesEditor.putString ("GCMTokenSent", "false");
            preferencesEditor.apply ();
        }
        UserID = preferencesSettings.getString ("UserId", "");
        if (UserID.equals("")) {
            SharedPreferences.Editor preferencesEditor = preferencesSettings.edit();
            preferencesEditor.putString("GCMToken", refreshedToken);
            preferencesEditor.putString("GCMTokenSent", "false");
            preferencesEditor.apply();
        }
        else {
            sendRegistrationToServer();
        }
    }
    
    private void sendRegistrationToServer() {
        
        Thread thread = new Thread (new Runnable () {
            
            @Override
            public void run() {
                try {
                    
                    JSONObject jsonMap = new JSONObject ();
                    
                    jsonMap.put ("userid", UserID);
                    jsonMap.put ("token", refreshedToken);

                    TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.GCMTOKEN, jsonMap.toString(),
                            TTHttpAsyncCall.POST_REQUEST, MyFirebaseInstanceIDService.this, new AsyncResponse() {
                                @Override
                                public void processFinish(String output, int responseCode) {
                                    if (responseCode == HttpURLConnection.HTTP_OK) {
                                        SharedPreferences.Editor preferencesEditor = preferencesSettings.edit();
                                        preferencesEditor.putString("GCMToken", refreshedToken);
                                        preferencesEditor.putString("GCMTokenSent", "true");
                                        preferencesEditor.apply();
                                    }
                                    else
                                        Utils.ShowAlert(getResources().getString(R.string.Error), "Error", MyFirebaseInstanceIDService.this );
                                }

                                @Override
                                public void processFailed(boolean ResumeAfterNetwork) {
                                }
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                    // a toast needs the main thread's looper
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            final int duration = Toast.LENGTH_SHORT;
                            Toast toast = Toast.makeText(MyFirebaseInstanceIDService.this, e.toString(), duration);
                            toast.show();
                        }
                    });
                }
            }
        });
        thread.start();

    }

}
