/*
 * Lists, for a parent, the children whose ids were saved at login. onCreate sets up the shared
 * image loader, then either posts the saved push token first or goes straight to GetAllSons. The
 * token request calls GetAllSons from both its reply and failure callbacks, so the list is
 * requested in either case. GetAllSons fetches on a worker thread, builds CurrentStudentModel
 * objects on the UI thread and hands them to populateList, which shows either an adapter-backed
 * list or the empty-list message. Further helpers open a map for a child's current position and
 * place a phone call once CALL_PHONE is granted.
 */
package qualaren.almafak.busapp.parentApp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import qualaren.almafak.busapp.R;
import qualaren.almafak.busapp.models.CurrentStudentModel;
import qualaren.almafak.busapp.preferencesTools.TTPreferencesActions;
import qualaren.almafak.busapp.preferencesTools.TTSavedPreferenceConstants;
import qualaren.almafak.busapp.tools.AppConstants;
import qualaren.almafak.busapp.tools.AsyncResponse;
import qualaren.almafak.busapp.tools.MyProgressDialog;
import qualaren.almafak.busapp.tools.TTDateFormat;
import qualaren.almafak.busapp.tools.TTHttpAsyncCall;
import qualaren.almafak.busapp.tools.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullChildrenListActivity extends AppCompatActivity {

    RecyclerView studentListView;

    /**
     * A singleton from the image loading library. onCreate calls init on it before any adapter is
     * created.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    TextView
            TitleTextView,
            EmptyListTextView;
    Button TapToRefreshButton;
    /**
     * Created empty in onCreate. The rows shown come from allStudentsModelArray, which is rebuilt
     * on every successful fetch.
     */
    ArrayList<CurrentStudentModel> allStudents;
    List<CurrentStudentModel> allStudentsModelArray;
    MyProgressDialog progress;
    FullChildrenListAdapter fullChildrenListAdapter;
    JSONArray OUTPUT;
    LinearLayoutManager mLayoutManager;

    SharedPreferences preferencesSettings ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the loader's default configuration from the base context.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this.getBaseContext());
        this.imageLoader.init(config);
        // sendRegistrationToServer writes the "GCMTokenSent" flag into this preferences file.
        preferencesSettings = getSharedPreferences("USER_PREFERENCES",Context.MODE_PRIVATE);
        setContentView(R.layout.activity_sons_list);

        allStudents = new ArrayList<CurrentStudentModel>();
        studentListView = findViewById(R.id.studentsListView);
        EmptyListTextView = findViewById(R.id.EmptyListTextView);

        // The sent flag defaults to "false" and the token to "", so with no stored token the
        // registration step is skipped.
        String sentToken = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.GCM_TOKEN_SENT, "false",this);
        String savedToken = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.GCM_TOKEN, "",this);

        // Registers only when a token exists and is not yet marked as sent. For example, sent
        // "false" with a non-empty token registers and then loads, while sent "true" loads
        // directly.
        if (("false").equals(sentToken)&& !(savedToken.equals(""))) {
            sendRegistrationToServer();
        } else {
            //In case it's already sent to server, get the children from the server
            GetAllSons();
        }

    }

    /**
     * Posts {"userid":...,"token":...} from a new thread. A 200 reply marks the token as sent, any
     * other status shows an alert, and processFailed only loads the list.
     */
    private void sendRegistrationToServer(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                JSONObject jsonObj = new JSONObject();
                try {
                    // Both values are read from preferences; USER_ID holds the string saved at
                    // login.
                    jsonObj.put("userid", TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.USER_ID, "",FullChildrenListActivity.this));
                    jsonObj.put("token", TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.GCM_TOKEN, "",FullChildrenListActivity.this));

                String inputData = jsonObj.toString();

                    TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.GCMTOKEN, inputData, TTHttpAsyncCall.POST_REQUEST, FullChildrenListActivity.this, new AsyncResponse() {
                        @Override
                        public void processFinish(String output, int httpResponseCode) {

                            // Called before the status check, so the children load whether or not
                            // registration succeeded.
                            GetAllSons();
                            if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                SharedPreferences.Editor editor = preferencesSettings.edit();
                                editor.putString("GCMTokenSent", "true");
                                editor.apply();

                            } else {
                                Utils.ShowAlert(getResources().getString(R.string.Error),"Error", FullChildrenListActivity.this);
                            }
                        }

                        @Override
                        public void processFailed(boolean ResumeAfterNetwork) {
                            GetAllSons();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                } catch (IOException e) {
                    // This runs on the worker thread, so the exception text is posted to the UI
                    // thread to be shown as a toast.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FullChildrenListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Shows the progress dialog, then requests the children on a worker thread. The saved
     * children-ids string is appended to the API path, so a saved value S gives GET_ALL_SONS + S.
     */
    private void GetAllSons() {
        progress = MyProgressDialog.show(FullChildrenListActivity.this, "", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // do the asynchronous http GET request to the server and receive the final API call
                String inputData;
                String childrenId = TTPreferencesActions.GetFromPreference(TTSavedPreferenceConstants.CHILDREN_IDS, "",FullChildrenListActivity.this);
                // A GET carries no body, so the input is empty.
                inputData = "";
                try {
                    TTHttpAsyncCall.sendAPI(AppConstants.SERVER_URL_KEY, AppConstants.GET_ALL_SONS+childrenId, inputData, TTHttpAsyncCall.GET_REQUEST, FullChildrenListActivity.this, new AsyncResponse() {
                        public void processFinish(final String output, final int httpResponseCode) {
                            try {
                                FullChildrenListActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progress.dismiss();
                                        // 200 is parsed into models, 204 shows the empty-list
                                        // message, and any other status shows "Failed!".
                                        if (httpResponseCode == HttpURLConnection.HTTP_OK) {
                                            try {

                                                allStudentsModelArray = new ArrayList<CurrentStudentModel>();

                                                // If the body is not a JSON array, the outer catch
                                                // shows "Failed!" and the displayed list is left as
                                                // it was.
                                                JSONArray rawResult = new JSONArray(output);
                                                for (int i = 0; i < rawResult.length(); i++) {
                                                    // A bad element is skipped rather than failing the
                                                    // whole list. For example, a 3-element array whose
                                                    // element 1 is not an object yields 2 rows.
                                                    try {
                                                        JSONObject record = rawResult.getJSONObject(i);
                                                        CurrentStudentModel currentStudentModel = new CurrentStudentModel(record);
                                                        allStudentsModelArray.add(currentStudentModel);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                populateList(allStudentsModelArray,false);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Utils.ShowAlert("Error", "Failed!", FullChildrenListActivity.this);
                                            }

                                        }
                                        else if(httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT){
                                            // Passing null is allowed here because populateList
                                            // does not read the list when isEmptyList is true.
                                            populateList(null,true);
                                        }
                                        else {
                                            Utils.ShowAlert("Error", "Failed!", FullChildrenListActivity.this);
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
                            Utils.ShowAlert("Error", "Error", FullChildrenListActivity.this);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Utils.ShowAlert("Error", "Error", FullChildrenListActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When isEmptyList is true, studentsModel may be null; otherwise it must be non-null. A
     * zero-size list is shown the same way as the empty case. A non-empty list gets a new layout
     * manager and a new adapter on each call, replacing the previous ones.
     */
    public void populateList(List<CurrentStudentModel> studentsModel,boolean isEmptyList)
    {
        if(isEmptyList)
        {

            EmptyListTextView.setText(getResources().getString(R.string.empty_list));
            // INVISIBLE hides the list but keeps its space in the layout.
            studentListView.setVisibility(View.INVISIBLE);
        }
        else {
            if (studentsModel.size() == 0) {
                EmptyListTextView.setText(getResources().getString(R.string.empty_list));
                studentListView.setVisibility(View.INVISIBLE);
            } else {
                studentListView.setVisibility(View.VISIBLE);
                mLayoutManager = new LinearLayoutManager(this);
                studentListView.setLayoutManager(mLayoutManager);
                fullChildrenListAdapter = new FullChildrenListAdapter(FullChildrenListActivity.this, studentsModel);
                studentListView.setAdapter(fullChildrenListAdapter);
                // The adapter receives this activity both through its constructor and through
                // setmActivity.
                fullChildrenListAdapter.setmActivity(FullChildrenListActivity.this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("reload");
    }

    @Override
    public void onBackPressed()
    {
        // Back only finishes this activity through GoBack.
        GoBack();
    }

    public void GoBack()
    {
        this.finish();
    }

    /**
     * Builds a geo URI that uses the current coordinates as both the centre and the query. The
     * label holds the name and the timestamp formatted by TTDateFormat with "hh:mm aa". For
     * example, lat 24.7 and lng 46.6 give "geo:24.7,46.6?q=24.7,46.6(name, at time)". setPackage
     * limits the intent to that single package.
     */
    public void viewMapSelected(CurrentStudentModel currentstudent)
    {

        String lat = currentstudent.getCurrentlatitude();
        String lng = currentstudent.getCurrentlongitude();
        Uri gmmIntentUri = Uri.parse("geo:"+lat+","+lng +"?q=" + lat + "," + lng + "(" + currentstudent.getName()+ ", at "+ TTDateFormat.getCustomDate(currentstudent.getTimestamp(),"hh:mm aa")+")");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }
    /**
     * Phone number dialled by DoCallNumber; it starts empty.
     */
    String RequestedPhoneNumberToCall ="";
    public void StudentSelected(CurrentStudentModel currentStudentModel)
    {
    }

    /**
     * ACTION_CALL places the call directly and requires CALL_PHONE. The lint check is suppressed,
     * so the permission has to be granted before this runs, which checkCallPermission requests.
     */
    @SuppressLint("MissingPermission")
    void DoCallNumber()
    {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + RequestedPhoneNumberToCall));
        startActivity(callIntent);
    }


    /**
     * Request code passed to requestPermissions, so the permission result can be matched to this
     * request.
     */
    public static final int MY_PERMISSIONS_REQUEST_PHONE_CALL = 98;
    /**
     * Does nothing when CALL_PHONE is already granted. Otherwise it shows an explanation dialog
     * first when the platform says a rationale is needed, and requests the permission directly
     * when it is not.
     */
    private void checkCallPermission(){

        if (ContextCompat.checkSelfPermission(FullChildrenListActivity.this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(FullChildrenListActivity.this,
                    Manifest.permission.CALL_PHONE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                new AlertDialog.Builder(FullChildrenListActivity.this)
                        .setTitle("Phone Permission Needed")
                        .setMessage("This app needs the Phone permission, please accept to use phone functionality")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Prompt the user once explanation has been shown
                                ActivityCompat.requestPermissions(FullChildrenListActivity.this,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        MY_PERMISSIONS_REQUEST_PHONE_CALL);
                            }
                        })
                        .create()
                        .show();


            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(FullChildrenListActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        MY_PERMISSIONS_REQUEST_PHONE_CALL);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
