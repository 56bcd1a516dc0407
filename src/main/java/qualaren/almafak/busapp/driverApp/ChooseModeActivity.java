/*
 * Lets the driver choose between a drop-off and a pickup trip, or resumes a trip already under
 * way. When a trip type is saved in preferences, onCreate goes straight to the matching map screen
 * and finishes. Otherwise it shows the two mode buttons and loads the bus's students from the
 * server on a background thread, parsing the JSON reply into models on the UI thread. Both buttons
 * refuse to continue until that list has loaded; they then reset each student's trip fields, save
 * the list as JSON under the current-students preference and open the next screen. onStart sends
 * the driver to the permission screen whenever fine location is not granted.
 */
package qualaren.almafak.busapp.driverApp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.GetAllPermissions;
import qualaren.almafak.busapp.tools.MyProgressDialog;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;
import qualaren.almafak.busapp.tools.Utils;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseModeActivity extends AppCompatActivity {
    Button DropOffButton;
    Button PickupButton;
    /**
     * Raw reply from the last successful load, kept only as the source for the model list.
     */
    JSONArray allStudentArray;
    /**
     * Stays null until a load parses, and is set back to null when the reply body is not a JSON
     * array; the buttons use null to mean that the students have not loaded.
     */
    ArrayList<CurrentStudentModel> allStudentsModelArray;

    MyProgressDialog progress;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader.init(ImageLoaderConfiguration.createDefault(getBaseContext()));
        // An empty saved trip type means no trip is in progress, so the driver has to pick a mode
        // first.
        String CurrentTripType = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CURRENT_TRIP_TYPE, "", this);
        if (CurrentTripType.equals("")) {
            SetUpUI();
            // The saved bus ID is appended to the student-list path, so with the "" default the
            // request goes to the bare path.
            GetAllBusStudents(TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.BUS_ID,"",ChooseModeActivity.this));
        } else if (CurrentTripType.equals(AppConstants.CURRENT_TRIP_TYPE_DROP)) {
            startActivity(new Intent(this, MapListDropActivity.class));
            finish();
        } else if (CurrentTripType.equals(AppConstants.CURRENT_TRIP_TYPE_PICK)) {
            startActivity(new Intent(this, MapListPickupActivity.class));
            finish();
        }
    }


    private void GetAllBusStudents(final String BusId) {
        // The dialog opens before the thread starts, and each outcome below dismisses it: success,
        // an HTTP error, the failure callback, or an IOException from sendAPI.
        progress = MyProgressDialog.show(ChooseModeActivity.this, "", "");
        // The request is started from a separate thread so that onCreate returns and the screen
        // can draw while the students load.
        new Thread(new Runnable() {
            public void run() {
                try {
                    TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.GET_BUS_STUDENTS+BusId, "",
                            TTHttpAsyncCall.GET_REQUEST, ChooseModeActivity.this, new AsyncResponse() {
                                @Override
                                public void processFinish(final String output, final int httpResponseCode) {
                                    try {
                                        // Parsing and alerts run on the UI thread because they
                                        // touch the dialog and show dialogs.
                                        ChooseModeActivity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                progress.dismiss();
                                                if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                                    try {
                                                        // A fresh list on each reply, so a reload never
                                                        // appends to older results.
                                                        allStudentsModelArray=new ArrayList<CurrentStudentModel>();
                                                        allStudentArray = new JSONArray(output);
                                                        for (int i = 0; i < allStudentArray.length(); i++) {
                                                            JSONObject jsonObject = null;
                                                            // A bad element skips only itself; for example, if
                                                            // element 2 of 5 is not an object, the list ends up
                                                            // with the other 4.
                                                            try {
                                                                jsonObject = allStudentArray.getJSONObject(i);
                                                                allStudentsModelArray.add(new CurrentStudentModel(jsonObject));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        // Marks the load as failed, so both buttons show an
                                                        // error instead of going on with a partial list.
                                                        allStudentsModelArray = null;
                                                        Utils.ShowAlert("Error", "Failed!", ChooseModeActivity.this);
                                                    }
                                                } else {
                                                    // Any status other than 200 leaves the list as it
                                                    // was, which is still null if nothing has loaded
                                                    // before.
                                                    Utils.ShowAlert("Error", "Failed!", ChooseModeActivity.this);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }


                                @Override
                                public void processFailed(boolean ResumeAfterNetwork) {
                                    progress.dismiss();
                                    Utils.ShowAlert("Error", "Error", ChooseModeActivity.this);
                                }
                            });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            Utils.ShowAlert("Error", "Error", ChooseModeActivity.this);
                        }
                    });
                }

            }
        }).start();

    }

    void SetUpUI() {
        setContentView(R.layout.activity_main);

        DropOffButton = findViewById(R.id.DropOffButton);
        DropOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allStudentsModelArray == null) { // the bus's students have not loaded
                    Utils.ShowAlert("Error", "Failed!", ChooseModeActivity.this);
                    return;
                }
                Intent ChooseDropStudentsIntent = new Intent(ChooseModeActivity.this, ChooseStudentsActivity.class);
                // The list has to be saved before the next screen starts, because
                // ChooseStudentsActivity reads it back from preferences in its onCreate.
                SetAllStudentsToPreferences();
                startActivity(ChooseDropStudentsIntent);
                // Finishing removes this screen from the back stack; the next screens start it
                // again when they need it.
                finish();
            }
        });

        PickupButton = findViewById(R.id.PickupButton);
        PickupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (allStudentsModelArray == null) { // the bus's students have not loaded
                    Utils.ShowAlert("Error", "Failed!", ChooseModeActivity.this);
                    return;
                }
                Intent PickupIntent = new Intent(ChooseModeActivity.this, MapListPickupActivity.class);
                // Pickup skips the student picker and saves the whole bus list for the map screen.
                SetAllStudentsToPreferences();
                startActivity(PickupIntent);
                finish();
            }
        });
    }

    /**
     * Clears the status to "" and sets the time to -1 on every model in place, then saves the list
     * as one Gson JSON string under the current-students preference, replacing any list saved by
     * an earlier trip.
     */
    void SetAllStudentsToPreferences(){
        for (int i = 0; i < allStudentsModelArray.size(); i++) {
            allStudentsModelArray.get(i).setCurrentstatus("");
            allStudentsModelArray.get(i).setTimeToReachFromFirstNode(-1);
        }
        Gson gson = new Gson();
        String json = gson.toJson(allStudentsModelArray);
        TTPreferencesActions.SetToPreference(TTSavedPreferenceConstants.CURRENT_STUDENTS, json, ChooseModeActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so coming back without the permission
        // opens the permission screen again.
        if (!checkPermissions()) {
            Intent im = new Intent(this, GetAllPermissions.class);
            startActivity(im);
        }
    }

    private boolean checkPermissions() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Left empty so that the back key cannot leave mode selection.
     */
    @Override
    public void onBackPressed() {

    }
}
